/*
 * Tips nested in WorksDetails; each field is read from the JSON key of the same name.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

data class WorksTips(
    @SerializedName("desc")
    val desc: String = "",
    @SerializedName("imgUrl")
    val imgUrl: String = "",
    @SerializedName("link")
    val link: String = "",
    @SerializedName("title")
    val title: String = ""
)
