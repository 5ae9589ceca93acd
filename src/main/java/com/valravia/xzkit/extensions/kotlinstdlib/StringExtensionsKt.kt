package com.valravia.xzkit.extensions.kotlinstdlib

import com.lantelor.logging.Logger
import java.math.BigInteger
import java.security.MessageDigest

private val HEX_DIGITS = arrayOf("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f")

/**
 * Hashes the string's UTF-8 bytes. Returns null if hashing throws; the error is logged, not
 * rethrown.
 */
fun String.md5(): String? {
    var md5: String? = null
    try {
        val digest = MessageDigest.getInstance("MD5").digest(this.toByteArray())
        // Signum 1 reads the digest as positive, so the hex text never starts with a minus sign.
        md5 = BigInteger(1, digest).toString(16)
    } catch (e: Exception) {
        Logger.error(tag = "StringExtensions") { "catch exception when get md5, e = ${e.localizedMessage}" }
    }

    return md5
}
