/*
 * Gson-mapped share prompt with title and image URL, both empty when absent; implements
 * java.io.Serializable.
 */
package com.baijiahulian.maodou.learntools.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ShareTip(
        @SerializedName("title")
        val title: String = "",

        @SerializedName("imgUrl")
        val imgUrl: String = "") : Serializable {

    override fun toString(): String {
        return "ShareTip(title='$title', imgUrl='$imgUrl')"
    }
}
