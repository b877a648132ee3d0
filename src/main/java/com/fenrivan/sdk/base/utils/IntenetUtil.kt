/*
 * Names the active network's type. No active network, or any type other than Wi-Fi and mobile such
 * as Ethernet, gives NONE.
 */
package com.fenrivan.sdk.base.utils

import android.content.Context
import android.net.ConnectivityManager

/**
 * @Description: 网络状态
 */
object IntenetUtil {
    /**
     * 当前网络类型：WIFI、MOBILE 或 NONE
     */
    fun getNetworkStateStr(context: Context): String {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return when (cm.activeNetworkInfo?.type) {
            ConnectivityManager.TYPE_WIFI -> "WIFI"
            ConnectivityManager.TYPE_MOBILE -> "MOBILE"
            else -> "NONE"
        }
    }
}
