/*
 * Holds one buy-entry record that Gson parses from JSON. @SerializedName maps each JSON key to a
 * property, and several keys land under a different Kotlin name, such as imgUrl to buyImgUrl, link
 * to buyLink and entranceMode to entrancemode.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor. Keys missing from the JSON
 * then keep their defaults, such as -1 for source, 1 for closeButtonDisplay and null for
 * courseInfo. Because the class is Serializable, ExpandInfo and any non-null CourseInfo must also
 * be serializable.
 */
data class CanBuy(
    @SerializedName("imgUrl")
    var buyImgUrl: String = "",
    @SerializedName("imgId")
    var buyImgId: Int = 0,
    @SerializedName("link")
    var buyLink: String = "",
    @SerializedName("id")
    var id: Int = 0,
    // 按钮文案
    @SerializedName("buttonText")
    var buttonText: String = "",
    @SerializedName("voiceUrl")
    var buyVoiceUrl: String = "",
    @SerializedName("voiceAssertPath")
    var voiceAssertPath: String = "",
    @SerializedName("lottieZipAssertPath")
    var lottieZipAssertPath: String = "",
    @SerializedName("sceneType")
    val sceneType: String = "",
    @SerializedName("expandInfo")
    val expandInfo: ExpandInfo = ExpandInfo(),
    @SerializedName("wechatScheme")
    val wechatScheme: String = "",
    @SerializedName("source")
    val source: Int = -1,
    @SerializedName("switchDetailPage")
    val switchDetailPage: Int = 0,
    @SerializedName("entranceMode")
    var entrancemode: String = "",
    @SerializedName("activityId")
    val activityId: Int = 0,
    @SerializedName("lottieUrl")
    var lottieUrl: String = "",
    @SerializedName("courseInfo")
    val courseInfo: CourseInfo? = null,
    @SerializedName("route")
    val route: String = "",
    @SerializedName("to")
    var to: Int = 0,
    // 播放的资源URL
    @SerializedName("mediaUrl")
    var mediaUrl: String = "",
    @SerializedName("mediaType")
    var mediaType: Int = 0,
    @SerializedName("closeButtonDisplay")
    var closeButtonDisplay: Int = 1,
    @SerializedName("doActionImmediatly")
    var doActionImmediatly: Boolean = false,
    @SerializedName("showParentVerify")
    var showParentVerify: Int = 0
) : Serializable
