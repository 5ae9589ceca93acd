/*
 * Computes TOS4-HMAC-SHA256 request signatures. A caller hashes the body with hashPayload or
 * hashFile, then passes that hex hash to sign with the method, host, encoded path, canonical
 * query, credentials and region. sign hashes a canonical request into a string to sign, scoped by
 * UTC date and region, and signs it with a key derived from the secret key in four HMAC steps. The
 * timestamp is taken inside sign, so the returned headers must be sent with that request as they
 * are.
 */
package com.baijiahulian.maodou.tos

import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * TOS4-HMAC-SHA256 签名工具。
 */
object TosSigner {

    /** 对请求体进行 SHA256（Hex）。 */
    fun hashPayload(payload: ByteArray): String = sha256Hex(payload)

    /** 对本地文件流式计算 SHA256（Hex）。 */
    fun hashFile(file: File): String {
        // The file is read in chunks, so large files are never held in memory whole.
        val digest = MessageDigest.getInstance("SHA-256")
        FileInputStream(file).use { input ->
            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
            while (true) {
                val bytesRead = input.read(buffer)
                if (bytesRead < 0) break
                // Only bytesRead bytes are hashed, because the last read can fill the buffer
                // partly; read returns -1 at end of stream.
                digest.update(buffer, 0, bytesRead)
            }
        }
        return digest.digest().toHex()
    }

    /**
     * 生成 TOS4-HMAC-SHA256 的最终 Header。
     * 按 CanonicalRequest -> StringToSign -> Signature 流程计算。
     * @return 包含 x-tos-* 与 Authorization 的请求头。
     */
    fun sign(
        method: String,
        host: String,
        encodedPath: String,
        canonicalQuery: String,
        payloadHash: String,
        credentials: TOSCredentials,
        region: String
    ): Map<String, String> {
        // One Date feeds both formats, so the long and short dates cannot fall on different days
        // around midnight.
        val now = Date()
        val iso8601 = formatDate(now, "yyyyMMdd'T'HHmmss'Z'")
        val shortDate = formatDate(now, "yyyyMMdd")

        // Canonical headers: 仅签名 host / x-tos-* / (可选) security token。
        val canonicalHeaders = sortedMapOf(
            "host" to host,
            "x-tos-content-sha256" to payloadHash,
            "x-tos-date" to iso8601
        ).apply {
            // The token is signed only when non-empty, and the check at the end of sign adds the
            // same header, so signed and sent headers match.
            if (credentials.sessionToken.isNotEmpty()) {
                put("x-tos-security-token", credentials.sessionToken)
            }
        }
        // sortedMapOf orders keys lexically, giving signedHeaders such as
        // "host;x-tos-content-sha256;x-tos-date". Each header line ends in a newline, so the join
        // below leaves a blank line before signedHeaders.
        val headerText = canonicalHeaders.entries.joinToString("") { "${it.key}:${it.value}\n" }
        val signedHeaders = canonicalHeaders.keys.joinToString(";")

        // CanonicalRequest 依次拼接 method/path/query/headers/signedHeaders/payloadHash。
        val canonicalRequest = listOf(
            method,
            encodedPath,
            canonicalQuery,
            headerText,
            signedHeaders,
            payloadHash
        ).joinToString("\n")

        val credentialScope = "$shortDate/$region/tos/request"
        val stringToSign = buildString {
            append("TOS4-HMAC-SHA256\n")
            append(iso8601).append('\n')
            append(credentialScope).append('\n')
            append(sha256Hex(canonicalRequest.toByteArray(Charsets.UTF_8)))
        }
        val signingKey = deriveSigningKey(credentials.secretKey, shortDate, region)
        val signature = hmacSha256(signingKey, stringToSign).toHex()

        val authorization = "TOS4-HMAC-SHA256 Credential=${credentials.accessKey}/$credentialScope, " +
            "SignedHeaders=$signedHeaders, Signature=$signature"

        // host is signed but not returned here, so the request's Host header must equal the host
        // argument.
        return linkedMapOf(
            "x-tos-date" to iso8601,
            "x-tos-content-sha256" to payloadHash,
            "Authorization" to authorization
        ).apply {
            if (credentials.sessionToken.isNotEmpty()) {
                put("x-tos-security-token", credentials.sessionToken)
            }
        }
    }

    /** 逐层 HMAC 派生出签名密钥：kDate -> kRegion -> kService(tos) -> kSigning。 */
    private fun deriveSigningKey(secretKey: String, shortDate: String, region: String): ByteArray {
        // Each HMAC output becomes the key of the next step, starting from the UTF-8 bytes of the
        // secret key.
        val kDate = hmacSha256(secretKey.toByteArray(Charsets.UTF_8), shortDate)
        val kRegion = hmacSha256(kDate, region)
        val kService = hmacSha256(kRegion, "tos")
        return hmacSha256(kService, "request")
    }

    private fun hmacSha256(key: ByteArray, data: String): ByteArray {
        // A new Mac is made on each call because a Mac instance holds state between init and
        // doFinal.
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(key, "HmacSHA256"))
        return mac.doFinal(data.toByteArray(Charsets.UTF_8))
    }

    private fun sha256Hex(data: ByteArray): String =
        MessageDigest.getInstance("SHA-256").digest(data).toHex()

    private fun ByteArray.toHex(): String {
        val builder = StringBuilder(size * 2)
        for (byte in this) {
            // Masking with 0xFF undoes sign extension, so byte -1 becomes 255 and is written as
            // "ff".
            val value = byte.toInt() and 0xFF
            builder.append(HEX_DIGITS[value ushr 4])
            builder.append(HEX_DIGITS[value and 0x0F])
        }
        return builder.toString()
    }

    private fun formatDate(date: Date, pattern: String): String {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        // Locale.US keeps ASCII digits, and UTC matches the literal 'Z'.
        val formatter = SimpleDateFormat(pattern, Locale.US)
        formatter.timeZone = TimeZone.getTimeZone("UTC")
        return formatter.format(date)
    }

    private val HEX_DIGITS = "0123456789abcdef".toCharArray()
}
