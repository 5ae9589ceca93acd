/*
 * Gson-mapped share details where every field is nullable and defaults to an empty string.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

data class ShareInfo(
    @SerializedName("desc")
    val desc: String? = "",
    @SerializedName("imgUrl")
    val imgUrl: String? = "",
    @SerializedName("link")
    val link: String? = "",
    @SerializedName("title")
    val title: String? = ""
) {
    /**
     * Each value is wrapped in single quotes, so null prints as 'null' and empty as ''.
     */
    override fun toString(): String {
        return "ShareInfo(desc='$desc', imgUrl='$imgUrl', link='$link', title='$title')"
    }
}
