/*
 * Reports free RAM in kilobytes from ActivityManager and free space on the data partition in whole
 * gigabytes.
 */
package com.fenrivan.sdk.base.utils

import android.app.ActivityManager
import android.content.Context
import android.os.Environment
import android.os.StatFs

/**
 * @Description: 内存、存储
 */
object MemUtil {
    /**
     * 可用内存（KB）
     */
    fun getAvailableMemory(context: Context): Long {
        val info = ActivityManager.MemoryInfo()
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(info)
        return info.availMem / 1024
    }

    /**
     * 内部存储可用空间（GB）
     */
    fun getAvailableInternalMemorySize(): Long {
        // Integer division truncates, so 1.9 GB free reports 1 and anything under 1 GB reports 0.
        return StatFs(Environment.getDataDirectory().path).availableBytes / (1024L * 1024 * 1024)
    }
}
