package com.baijiahulian.maodou.learntools.model

import com.google.gson.annotations.SerializedName

//绘本首页数据实体类
data class PictureHomeInviteInfo(
        @SerializedName("isVip")
        val isVip: Int = 0,

        @SerializedName("inviteInfo")
        val inviteInfo: InviteInfo = InviteInfo(),

        @SerializedName("extInfo")
        val extInfo: ExtInfo = ExtInfo()
)
