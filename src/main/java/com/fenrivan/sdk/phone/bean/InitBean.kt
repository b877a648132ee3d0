/*
 * Mutable data holder with no logic of its own: three integer ids that start at 0, plus nullable
 * string fields, among them an error code and message, that start as null.
 */
package com.fenrivan.sdk.phone.bean

class InitBean {
    var errCode: String? = null
    var errMsg: String? = null
    var id = 0
    var groupId = 0
    var appId = 0
    var appType: String? = null
    var forceUpd: String? = null
    var appName: String? = null
    var packageVersion: String? = null
    var defaultVersion: String? = null
    var remark: String? = null
    var createTime: String? = null
    var modifyTime: String? = null
    var appUrl: String? = null
    var releaseType: String? = null
    var packageFilename: String? = null//文件名
    var versionDesc: String? = null//描述 content
    var versionTitle: String? = null//title
}
