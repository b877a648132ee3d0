/*
 * Keeps a list of open Activities so the app can find the top one, finish some or all of them, or
 * end the process. Callers register each Activity through addActivity; the last entry is treated
 * as the top of the stack. The list lives in the companion object, so every AppManager shares it,
 * and getAppManager hands out one lazily created instance.
 */
package com.fenrivan.sdk.phone.common

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import java.util.LinkedList

class AppManager private constructor() {
    /**
     * 添加Activity到堆栈
     */
    fun addActivity(activity: Activity) {
        // Appends to the end, which makes the new Activity the one currentActivity returns.
        activityStack.add(activity)
    }

    /**
     * 获得当前栈顶Activity
     */
    fun currentActivity(): Activity {
        // LinkedList.last throws NoSuchElementException when nothing has been added.
        return activityStack.last
    }

    /**
     * 结束当前Activity
     */
    fun finishActivity() {
        val activity = activityStack.last
        finishActivity(activity)
    }

    /**
     * 结束指定的Activity
     */
    fun finishActivity(activity: Activity?) {
        if (activity != null) {
            // Removes the entry before finish(), so the list no longer holds it; a null argument
            // does nothing.
            activityStack.remove(activity)
            activity.finish()
        }
    }

    /**
     * 结束指定类名的Activity
     */
    fun finishActivity(cls: Class<*>?) {
        // 遍历副本，避免在遍历时移除元素
        for (activity in ArrayList(activityStack)) {
            // Matches the exact class only, so subclasses of cls stay open.
            if (activity.javaClass == cls) {
                finishActivity(activity)
            }
        }
    }

    /**
     * 结束所有Activity
     */
    fun finishAllActivity() {
        // Finishes from the oldest entry to the newest, then clears the list in one step rather
        // than removing entries while indexing.
        var i = 0
        val size = activityStack.size
        while (i < size) {
            activityStack[i].finish()
            i++
        }
        activityStack.clear()
    }

    /**
     * 退出应用程序
     */
    fun AppExit(context: Context) {
        try {
            // Every tracked Activity is finished before the package is restarted and
            // System.exit(0) ends the process.
            finishAllActivity()
            val am = context
                .getSystemService(
                    Context.ACTIVITY_SERVICE
                ) as ActivityManager
            am.restartPackage(context.packageName)
            System.exit(0)
        } catch (e: Exception) {
        }
    }

    /**
     * 获取栈长度
     */
    fun ActivityStackSize(): Int {
        return activityStack.size
    }

    companion object {
        private var activityStack: LinkedList<Activity> = LinkedList<Activity>()
        private var instance: AppManager? = null

        fun getAppManager(): AppManager? {
            if (instance == null) {
                instance = AppManager()
            }
            return instance
        }
    }
}
