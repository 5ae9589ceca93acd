package com.ixtavan.ei.common.utils

import java.io.File
import java.security.MessageDigest

object Md5Util {

    /**
     * MD5 of the UTF-8 bytes, as 32 lower-case hex digits.
     */
    fun md5Hex(str: String): String = hex(MessageDigest.getInstance("MD5").digest(str.toByteArray(Charsets.UTF_8)))

    /**
     * MD5 of a file's contents, as 32 lower-case hex digits.
     */
    fun md5(file: File): String {
        val digest = MessageDigest.getInstance("MD5")
        file.inputStream().use { input ->
            val buffer = ByteArray(8 * 1024)
            while (true) {
                val len = input.read(buffer)
                if (len == -1) break
                digest.update(buffer, 0, len)
            }
        }
        return hex(digest.digest())
    }

    private fun hex(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it.toInt() and 0xff) }
}
