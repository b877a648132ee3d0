/*
 * Makes and locates JPEG files for photos under the app's external files directory, with originals
 * in photo and compressed copies in compress. getImagePath maps an original to its copy by file
 * name. SPUtils.init must have set the context first.
 */
package com.fenrivan.sdk.base.common

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import com.fenrivan.sdk.base.utils.SPUtils
import java.io.File

/**
 * @Description: 拍照、相册图片路径
 */
object Common {
    /**
     * 在应用外部文件目录新建唯一命名的 JPEG 文件：原图在 photo，压缩图在 compress
     */
    fun createImageFile(compressed: Boolean): File {
        val dir = SPUtils.appContext.getExternalFilesDir(if (compressed) "compress" else "photo")
        return File.createTempFile("IMG_", ".jpg", dir)
    }

    /**
     * 照片压缩副本的路径
     */
    fun getImagePath(path: String): String {
        // For example, .../photo/IMG_1.jpg maps to .../compress/IMG_1.jpg; the file need not exist
        // yet.
        return File(SPUtils.appContext.getExternalFilesDir("compress"), File(path).name).path
    }

    /**
     * 相册 uri 对应的文件路径（content: 查 MediaStore，file: 直接取）
     */
    fun getPathByUri4kitkat(context: Context, uri: Uri): String {
        if ("file" == uri.scheme) {
            return uri.path!!
        }
        val column = MediaStore.Images.Media.DATA
        return context.contentResolver.query(uri, arrayOf(column), null, null, null)!!.use {
            // On an empty result moveToFirst fails, and getString then throws instead of returning
            // null.
            it.moveToFirst()
            it.getString(it.getColumnIndexOrThrow(column))
        }
    }

    /**
     * 新的图片路径
     */
    fun getImageFilePath(compressed: Boolean): String {
        return createImageFile(compressed).path
    }
}
