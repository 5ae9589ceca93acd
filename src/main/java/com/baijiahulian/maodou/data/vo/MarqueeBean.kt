package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

import java.io.Serializable

//字段  说明
//text    跑马灯文字
//isShow    是否显示跑马灯（0-不显示；1-显示）
//voice    语音链接
data class MarqueeBean(

    @SerializedName("isShow")
    var isShow: Int = 0,

    @SerializedName("text")
    var text: String = "",

    @SerializedName("voiceUrl")
    var voice: String = ""
): Serializable
