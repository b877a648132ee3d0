/*
 * Stores SDK strings, such as the offline package's zipPath, in the private preferences file
 * sdk_sp through one shared instance. init must run first, as PhoneBank.init does. Before that,
 * any use of appContext, here or in Common, throws because the property is lateinit.
 */
package com.fenrivan.sdk.base.utils

import android.content.Context

/**
 * @Description: SharedPreferences 存取（文件 sdk_sp）
 */
class SPUtils {
    /**
     * 保存字符串
     */
    fun put(key: String, value: String) {
        // apply writes to disk in the background, but the new value can be read at once.
        appContext.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }

    /**
     * 读取字符串，没有时为 null
     */
    fun getString(key: String): String? {
        return appContext.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, null)
    }

    companion object {
        private const val NAME = "sdk_sp"

        private val INSTANCE = SPUtils()

        /**
         * 应用 context（PhoneBank.init 传入）
         */
        lateinit var appContext: Context

        /**
         * 初始化，传入 application context
         */
        @JvmStatic
        fun init(context: Context) {
            appContext = context
        }

        /**
         * 获取实例
         */
        @JvmStatic
        fun getInstance(): SPUtils {
            return INSTANCE
        }
    }
}
