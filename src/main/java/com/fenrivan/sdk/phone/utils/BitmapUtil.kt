/*
 * Returns a file's bytes as one-line Base64; NO_WRAP adds no line breaks.
 */
package com.fenrivan.sdk.phone.utils

import android.util.Base64
import java.io.File

object BitmapUtil {
    /**
     * 文件内容转Base64
     */
    fun fileToBase64(path: String): String {
        return Base64.encodeToString(File(path).readBytes(), Base64.NO_WRAP)
    }
}
