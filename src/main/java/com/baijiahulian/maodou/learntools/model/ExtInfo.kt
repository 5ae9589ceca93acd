/*
 * Gson-mapped extra display info; a missing JSON key leaves the flag at 0 or a string empty.
 */
package com.baijiahulian.maodou.learntools.model

import com.google.gson.annotations.SerializedName

data class ExtInfo(
        @SerializedName("isShow")
        val isShow: Int = 0,

        //图片URL
        @SerializedName("imgUrl")
        val imgUrl: String = "",

        //语音URL
        @SerializedName("voiceUrl")
        val voiceUrl: String = "",

        //点击后按钮文字
        @SerializedName("buttonText")
        val buttonText: String = ""
)
