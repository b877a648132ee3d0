/*
 * Shrinks a photo toward screen size and re-encodes it as JPEG at quality 80. It decodes only the
 * bounds first.
 */
package com.fenrivan.sdk.base.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.FileOutputStream

/**
 * @Description: 图片压缩
 */
class BitmapUtils(private val context: Context) {
    /**
     * 把 srcPath 的图片按屏幕尺寸缩小，压缩成 JPEG 写到 dstPath
     */
    fun getPath(srcPath: String, dstPath: String) {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(srcPath, options)
        val metrics = context.resources.displayMetrics
        // Integer ratios of image to screen, at least 1: a 640x480 image on a 320x470 screen gives
        // max(2, 1, 1) = 2 and a 320x240 output.
        options.inSampleSize = maxOf(options.outWidth / metrics.widthPixels, options.outHeight / metrics.heightPixels, 1)
        options.inJustDecodeBounds = false
        val bitmap = BitmapFactory.decodeFile(srcPath, options)
        FileOutputStream(dstPath).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
    }
}
