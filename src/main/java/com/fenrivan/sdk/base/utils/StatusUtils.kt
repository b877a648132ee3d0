/*
 * Reads the status bar height from the platform dimen. If the platform lacks that dimen,
 * getIdentifier returns 0 and getDimensionPixelSize throws Resources.NotFoundException.
 */
package com.fenrivan.sdk.base.utils

import android.annotation.SuppressLint
import android.content.Context

/**
 * @Description: 状态栏
 */
object StatusUtils {
    /**
     * 状态栏高度（px，系统 dimen status_bar_height）
     */
    @SuppressLint("InternalInsetResource", "DiscouragedApi")
    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return context.resources.getDimensionPixelSize(id)
    }
}
