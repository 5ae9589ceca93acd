/*
 * Extracts the entries of a zip under destPath, making directories and streaming each file's
 * bytes, and stops with a SecurityException at the first entry whose resolved path lies outside
 * destPath.
 */
package com.baijiahulian.maodou.utils

import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipInputStream

/**
 * Unpacks downloaded archives (course resources) into a directory on disk.
 */
object FileUtils {

    fun unzip(zip: File, destPath: String) {
        ZipInputStream(zip.inputStream().buffered()).use { zipStream ->
            while (true) {
                val entry = zipStream.nextEntry ?: break
                val target = File(destPath, entry.name)
                val destDir = File(destPath).canonicalPath
                val targetPath = target.canonicalPath
                // Canonical paths resolve '..', so an entry named '../a.txt' fails here; requiring
                // the separator after destDir keeps a sibling such as dest2 from passing as dest.
                if (targetPath != destDir && !targetPath.startsWith(destDir + File.separator)) {
                    throw SecurityException("Zip entry outside target directory: ${entry.name}")
                }
                if (entry.isDirectory) {
                    target.mkdirs()
                } else {
                    target.parentFile?.mkdirs()
                    FileOutputStream(target).use { zipStream.copyTo(it) }
                }
            }
        }
    }
}
