/*
 * Gson-mapped poem that implements java.io.Serializable; a missing id stays at -1 and missing text
 * fields stay empty.
 */
package com.baijiahulian.maodou.learntools.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

//诗词
data class PoemInfo(

        @SerializedName("id")
        var id: Int = -1,

        @SerializedName("poem_name")
        var poem_name: String = "",

        @SerializedName("author")
        var author: String = "",

        @SerializedName("dynasty")
        var dynasty: String = "",

        @SerializedName("content")
        var content: String = "")


    : Serializable {

    /**
     * Includes every field, content in full, so long poems give long log lines.
     */
    override fun toString(): String {
        return "PoemInfo(id=$id, poem_name='$poem_name', author='$author', dynasty='$dynasty', content='$content')"
    }
}
