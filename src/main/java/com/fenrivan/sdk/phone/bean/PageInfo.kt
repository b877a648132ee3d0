/*
 * Mutable holder of a project name, host and version; both setters return this, so calls can
 * chain.
 */
package com.fenrivan.sdk.phone.bean

/**
 * 网页相关配置
 */
class PageInfo {
    var projectName: String? = null
    var host: String? = null
    var version: String? = null//更新版本号

    fun setHost(hostName: String): PageInfo {
        host = hostName
        return this
    }

    fun setProjectName(name: String): PageInfo {
        projectName = name
        return this
    }
}
