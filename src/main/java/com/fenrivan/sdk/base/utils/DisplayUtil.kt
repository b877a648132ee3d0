/*
 * Rounds px / density to the nearest value: 100 px at density 1.5 gives 67.
 */
package com.fenrivan.sdk.base.utils

import android.content.Context

/**
 * @Description: 尺寸换算
 */
object DisplayUtil {
    /**
     * px 转 dip
     */
    fun px2dip(context: Context, px: Int): Int {
        return (px / context.resources.displayMetrics.density + 0.5f).toInt()
    }
}
