/*
 * Gson-mapped description of one course session: its questions, order and type, plus video, Lottie
 * and picture-book fields, with picType read from the JSON key picbookType and defaulting to 1.
 * Every field has a default, so keys absent from the JSON keep those values, and the class is
 * Serializable so it can be passed where Java serialization is used.
 */
package com.baijiahulian.maodou.course.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * @description 一段内容，图片或视频
 */
data class Session(
        @SerializedName("questionList")
        val questionList: List<Question> = emptyList(),
        @SerializedName("sessionId")
        val sessionId: Int = 0,
        @SerializedName("sessionOrder")
        val sessionOrder: Int = 0,
        @SerializedName("sessionType")
        val sessionType: Int = 0,
        @SerializedName("sessionTypeName")
        val sessionTypeName: String = "",
        @SerializedName("videoUrl")
        val videoUrl: String = "",
        @SerializedName("aliVideoId")
        val aliVideoId: String = "",
        @SerializedName("lottieUrl")
        val lottieUrl: String = "",
        @SerializedName("videoUuid")
        val videoUuid: String = "",
        @SerializedName("picbookType")
        var picType: Int = 1
) : Serializable{
    /**
     * Lists most fields but omits aliVideoId and picType, so these two never appear in logged
     * output.
     */
    override fun toString(): String {
        return "Session(questionList=$questionList, sessionId=$sessionId, sessionOrder=$sessionOrder, sessionType=$sessionType, sessionTypeName='$sessionTypeName', videoUrl='$videoUrl', lottieUrl='$lottieUrl', videoUuid='$videoUuid)"
    }
}
