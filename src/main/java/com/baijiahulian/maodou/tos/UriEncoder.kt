/*
 * Percent-encodes a string byte by byte over its UTF-8 form, using uppercase hex from HEX, unlike
 * the lowercase digests in TosSigner.
 */
package com.baijiahulian.maodou.tos

/**
 * 最小 URI 编码实现：保留 unreserved 字符；encodeSlash 为 false 时 '/' 原样保留，
 * 为 true 时输出 %2F。
 */
fun uriEncode(input: String, encodeSlash: Boolean): String {
    val builder = StringBuilder()
    val bytes = input.toByteArray(Charsets.UTF_8)
    for (byte in bytes) {
        val value = byte.toInt() and 0xFF
        // Each byte maps straight to a char, so bytes 0x80 and above never match the kept ranges
        // and are always escaped; "é" becomes "%C3%A9".
        val char = value.toChar()
        if (
            char in 'A'..'Z' ||
            char in 'a'..'z' ||
            char in '0'..'9' ||
            char == '-' || char == '.' || char == '_' || char == '~'
        ) {
            builder.append(char)
        } else if (char == '/' && !encodeSlash) {
            builder.append('/')
        } else {
            builder.append('%')
            builder.append(HEX[(value ushr 4) and 0xF])
            builder.append(HEX[value and 0xF])
        }
    }
    return builder.toString()
}

private const val HEX = "0123456789ABCDEF"
