/*
 * Serializable upload record whose SerializedName annotations fix its Gson JSON keys to the
 * property names. Defaults are zero, empty strings and an empty list.
 */
package com.baijiahulian.maodou.learntools.ui

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class PictureReciteUploadBean(
    @SerializedName("time")
    var time: Long = 0L,
    @SerializedName("requestId")
    var requestId: String = "",
    @SerializedName("sentence")
    var sentence: String = "",
    @SerializedName("sentenceScore")
    var sentenceScore: Int = 0,
    @SerializedName("imgUrl")
    var imgUrl: String = "",
    @SerializedName("error")
    var error: ArrayList<Int> = ArrayList()
) : Serializable{
    /**
     * Prints error under the label indexArray and omits time and imgUrl.
     */
    override fun toString(): String {
        return "PictureReciteUploadBean(indexArray=${error}, requestId='$requestId', sentenceScore='$sentenceScore', sentence='$sentence')"
    }
}
