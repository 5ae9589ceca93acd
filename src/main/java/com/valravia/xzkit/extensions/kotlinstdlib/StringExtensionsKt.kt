/*
 * Hashes a string's bytes with MD5 and renders the 16-byte digest as 32 lowercase hex characters;
 * if hashing throws, it logs the error and returns null.
 */
package com.valravia.xzkit.extensions.kotlinstdlib

import com.lantelor.logging.Logger
import java.math.BigInteger
import java.security.MessageDigest

private val HEX_DIGITS = arrayOf("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f")

fun String.md5(): String? {
    var md5: String? = null
    try {
        // toByteArray defaults to UTF-8. Masking with 0xf handles negative bytes: byte -1 shifts
        // to -1, and masking gives 15, so it renders as "ff".
        val digest = MessageDigest.getInstance("MD5").digest(this.toByteArray())
        // Two digits per byte from the table, so leading zeros are kept.
        md5 = digest.joinToString("") { HEX_DIGITS[(it.toInt() shr 4) and 0xf] + HEX_DIGITS[it.toInt() and 0xf] }
    } catch (e: Exception) {
        Logger.error(tag = "StringExtensions") { "catch exception when get md5, e = ${e.localizedMessage}" }
    }

    return md5
}
