/*
 * Launches another installed app by package name, or shows a toast when it has no launcher entry,
 * and reports whether this app's process is in the foreground.
 */
package com.fenrivan.sdk.base.utils

import android.app.ActivityManager
import android.content.Context
import android.widget.Toast

/**
 * @Description: 应用相关工具
 */
object CommonUtils {
    /**
     * 按包名启动其它应用，未安装时提示
     */
    fun startOtherApp(context: Context, packageName: String) {
        val intent = context.packageManager.getLaunchIntentForPackage(packageName)
        if (intent == null) {
            Toast.makeText(context, "未安装该应用", Toast.LENGTH_SHORT).show()
            return
        }
        context.startActivity(intent)
    }

    /**
     * 本应用进程是否在前台
     */
    fun isAppFront(context: Context): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Only the process named like the package counts, so a secondary process does not; a null
        // process list gives false.
        return am.runningAppProcesses?.any {
            it.processName == context.packageName && it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        } ?: false
    }
}
