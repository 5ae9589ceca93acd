package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

/**
 * 作品详情
 */
data class WorksDetails(
    @SerializedName("author")
    val author: String = "",
    @SerializedName("courseName")
    val courseName: String = "",
    @SerializedName("coverImage")
    val coverImage: String = "",
    @SerializedName("opusDuration")
    val opusDuration: String = "",
    @SerializedName("opusId")
    val opusId: String = "",
    @SerializedName("opusUrl")
    val opusUrl: String = "",
    @SerializedName("tips")
    val tips: WorksTips = WorksTips(),
    @SerializedName("uid")
    val uid: String = "",
    @SerializedName("createdTime")
    val createdTime: String = "",
    @SerializedName("opusVideo")
    val videoUrl: String = "",
    @SerializedName("opusVideoMix")
    val opusVideoMix: String = ""
)
