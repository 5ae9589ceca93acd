/*
 * Pairs a dir with a domain. toString is overridden only so that both values are printed in single
 * quotes.
 */
package com.ixtavan.ei.config

import com.google.gson.annotations.SerializedName

data class UploadInfo(
    @SerializedName("dir") val dir: String = "",
    @SerializedName("domain") val domain: String = ""
) {
    override fun toString(): String {
        return "UploadInfo(dir='$dir', domain='$domain')"
    }
}
