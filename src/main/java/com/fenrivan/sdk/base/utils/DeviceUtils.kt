/*
 * Reads the device's ANDROID_ID and this app's installed versionCode; PhoneBankManage compares the
 * latter with the published version.
 */
package com.fenrivan.sdk.base.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

/**
 * @Description: 设备信息
 */
object DeviceUtils {
    /**
     * 设备 ID（ANDROID_ID）
     */
    @SuppressLint("HardwareIds")
    fun getDeviceId(context: Context): String? {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    /**
     * 本应用安装的 versionCode
     */
    @JvmStatic
    fun getVersionCode(context: Context): Int {
        // Uses the int versionCode field of the app's own package.
        return context.packageManager.getPackageInfo(context.packageName, 0).versionCode
    }
}
