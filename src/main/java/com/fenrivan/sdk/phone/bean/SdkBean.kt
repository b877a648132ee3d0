/*
 * Process-wide holder of three strings, each starting empty, reached only through get(), which
 * creates the single instance on the first call and returns it on every call after. Setters store
 * the value and return that same instance, so setup can chain, as in
 * SdkBean.get().setAppName(n).setAppKey(k).
 */
package com.fenrivan.sdk.phone.bean

/**
 * 项目相关数据
 */
class SdkBean private constructor() {
    private var appName = ""
    private var appKey = ""
    private var businessData = ""

    fun getAppName(): String {
        return appName
    }

    fun setAppName(name: String): SdkBean {
        this.appName = name
        return this
    }

    fun getAppKey(): String {
        return appKey
    }

    fun setAppKey(key: String): SdkBean {
        this.appKey = key
        return this
    }

    fun getBusinessData(): String {
        return businessData
    }

    fun setBusinessData(busData: String): SdkBean {
        this.businessData = busData
        return this
    }

    companion object {
        private var instance: SdkBean? = null

        private fun getInstance(): SdkBean? {
            if (instance == null) {
                instance = SdkBean()
            }
            return instance
        }

        fun get(): SdkBean {
            // checkNotNull cannot fail here, because getInstance assigns the field before it
            // returns it.
            return checkNotNull(
                getInstance()
            )
        }
    }
}
