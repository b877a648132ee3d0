/*
 * Extracts every file entry of a zip beneath destDir, creating folders as needed and overwriting
 * existing files. The returned list holds files only, in entry order; any IOException propagates.
 */
package com.fenrivan.sdk.base.utils

import java.io.File
import java.io.IOException
import java.util.zip.ZipFile

/**
 * @Description: 解压工具
 */
object ZipUtils {
    /**
     * 解压 zip 到 destDir（保留目录结构），返回解压出的文件
     */
    @Throws(IOException::class)
    fun unzipFile(zip: File, destDir: File?): List<File>? {
        val files = ArrayList<File>()
        ZipFile(zip).use { zipFile ->
            for (entry in zipFile.entries()) {
                val file = File(destDir, entry.name)
                if (entry.isDirectory) {
                    file.mkdirs()
                    continue
                }
                // Parent folders are made here because an entry can come before its directory
                // entry, or without one.
                file.parentFile!!.mkdirs()
                zipFile.getInputStream(entry).use { input -> file.outputStream().use { input.copyTo(it) } }
                files.add(file)
            }
        }
        return files
    }
}
