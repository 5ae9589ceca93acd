package com.ixtavan.ei.user

import com.google.gson.annotations.SerializedName

/**
 * 用户信息
 */
data class LoginInfo(
    @SerializedName("userInfo")
    val userInfo: UserInfo = UserInfo(),

    @SerializedName("appType")
    var appType: Int = 2,

    /**
     * 是否展示等级
     */
    @SerializedName("isShowLevel")
    val isShowLevel: Int = 0,

    /**
     * 注册入口模式
     */
    @SerializedName("registryMode")
    var registryMode: Int = 0,

    @SerializedName("role")
    val role: Int = 2,

    @SerializedName("isNewUser")
    val isNewUser: Int = 0,

    /** 1: the backend asks for the new login flow */
    @SerializedName("useNewLogin")
    val useNewLogin: Int = 0,
)
