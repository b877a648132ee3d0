/*
 * Returns true when the build tags contain test-keys or an su binary exists at any listed path. A
 * null TAGS counts as no match.
 */
package com.fenrivan.sdk.base.utils

import android.os.Build
import java.io.File

/**
 * @Description: root 检测
 */
object RootUtils {
    /**
     * 常见系统路径下有 su，或 test-keys 编译
     */
    fun isRooted(): Boolean {
        val paths = arrayOf(
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su"
        )
        return Build.TAGS?.contains("test-keys") == true || paths.any { File(it).exists() }
    }
}
