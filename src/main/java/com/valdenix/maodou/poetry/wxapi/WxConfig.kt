package com.valdenix.maodou.poetry.wxapi

import com.ixtavan.ei.user.AuthManager

/**
 * The app's WeChat registration: app id and secret, and the mini program's user names.
 */
object WxConfig {
    @get:JvmName("appIdValue")
    val appId = "YOUR_WX_APP_ID"
    val appSecret = "YOUR_WX_APP_SECRET"

    fun getAppId() = appId

    fun getReleaseUserName() = "YOUR_MINI_PROGRAM_RELEASE_NAME"

    fun getTestUserName() = "YOUR_MINI_PROGRAM_TEST_NAME"

    /** The logged-in user's WeChat open id; empty when none is known. */
    fun getOpenId() = AuthManager.instance.userInfo2?.openId ?: ""

    /** Appended to a mini program path: who opens it. */
    fun pathSuffix() = if (AuthManager.instance.userId.isEmpty()) "" else "&userId=" + AuthManager.instance.userId
}
