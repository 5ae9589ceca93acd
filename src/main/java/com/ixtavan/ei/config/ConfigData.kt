/*
 * Top-level configuration payload decoded by Gson. It nests the app version, the Config block,
 * user info and speech settings, together with content and VOD flags, keyed maps and
 * purchase-popup image URLs.
 */
package com.ixtavan.ei.config

import com.google.gson.annotations.SerializedName

/**
 * The intercept and pop keys fill mutable maps that start empty. privacy is the only nullable
 * member and stays null when the key is absent.
 */
data class ConfigData(
    @SerializedName("appVersion")
    val appVersion: AppVersion = AppVersion(),
    @SerializedName("config")
    val config: Config = Config(),
    @SerializedName("userInfo")
    val userInfo: UserInfo = UserInfo(),
    @SerializedName("speechConfig")
    val speechConfig: SpeechConfig = SpeechConfig(),
    @SerializedName("contentType")
    val contentType: Int = 0,
    @SerializedName("vodFlag")
    val vodFlag: Int = 0,
    @SerializedName("intercept")
    val RNInterceptMap: MutableMap<String, ContainerBean> = mutableMapOf(),

    @SerializedName("pop")
    val payPopMap: MutableMap<String, PayPopBean> = mutableMapOf(),

    @SerializedName("imageBuyPopUrl")
    var loveReadHomeBuyDialogImgUrl: String = "",
    @SerializedName("voiceBuyPopUrl")
    val voiceBuyPopUrl: String = "",
    @SerializedName("privacy") val privacy: PrivacyBean? =null
)
