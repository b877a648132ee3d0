/*
 * Helpers for downloaded files. A URL's last path segment names the local copy, and getFileMD5
 * checks the content. downLoadFile fetches the file through HttpUtils.download into the tmp_files
 * folder.
 */
package com.fenrivan.sdk.base.utils

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.IOException
import java.security.MessageDigest

/**
 * @Description: 文件工具
 */
object FileUtils {
    /**
     * url 的最后一段路径（文件名）
     */
    fun getFileName(url: String): String {
        return Uri.parse(url).lastPathSegment ?: ""
    }

    /**
     * 文件 MD5（小写十六进制），读取失败为 null
     */
    fun getFileMD5(file: File): String? {
        return try {
            val md = MessageDigest.getInstance("MD5")
            file.inputStream().use {
                val buffer = ByteArray(8192)
                var len = it.read(buffer)
                while (len > 0) {
                    md.update(buffer, 0, len)
                    len = it.read(buffer)
                }
            }
            // Two lowercase hex digits per byte, so the result is always 32 characters.
            md.digest().joinToString("") { "%02x".format(it) }
        } catch (e: IOException) {
            null
        }
    }

    /**
     * 下载 url 到缓存文件 tmp_files 路径 + 文件名（WebView 拦截请求时读取的那个文件）
     */
    fun downLoadFile(context: Context, url: String) {
        val file = File(context.getExternalFilesDir("tmp_files")!!.path + getFileName(url))
        val tmp = File(file.path + ".tmp")
        HttpUtils.download(context, url)?.use { response ->
            if (response.isSuccessful) {
                tmp.outputStream().use { response.body!!.byteStream().copyTo(it) }
                // Writing to .tmp first means an interrupted download leaves only the .tmp file.
                // Nothing is written when the response is missing or not 2xx.
                tmp.renameTo(file)
            }
        }
    }
}
