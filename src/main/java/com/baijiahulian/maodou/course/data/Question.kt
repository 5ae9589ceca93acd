/*
 * Question model deserialized from JSON with Gson, nesting lists of bodies, answers, selections
 * and answer info plus single song content. Three fields, qCont3, qTypeId and questionId, are var
 * and can change after parsing. Every other field is fixed. The position time arrives as a string
 * and is turned into a number on demand.
 */
package com.baijiahulian.maodou.course.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Question(
        @SerializedName("positionTime") val positionTime: String = "",
        @SerializedName("qAnswer") val qAnswer: List<QAnswer> = emptyList(),
        @SerializedName("qBody") val qBody: List<QBody> = emptyList(),
        @SerializedName("qCont1") val qCont1: QCont1 = QCont1(),
        @SerializedName("qCont2") val qCont2: String = "",
        @SerializedName("qCont3") var qCont3: String = "",
        @SerializedName("qSelection") val qSelection: List<QSelection> = emptyList(),
        @SerializedName("qTypeId") var qTypeId: Int = 0,
        @SerializedName("qTypeName") val qTypeName: String = "",
        @SerializedName("questionId") var questionId: Int = 0,
        @SerializedName("questionOrder") val questionOrder: Int = 0,
        @SerializedName("qAnswerInfo") val qAnswerInfo: List<QAnswerInfo> = emptyList()
): Serializable

{
    // Recomputed on each access from positionTime: "120" gives 120, while "" or "12.5" throws
    // NumberFormatException, which is caught and logged, and the getter returns 0.
    val postTimeToLong: Long get() {
        try {
            return positionTime.toLong()
        } catch (e: java.lang.NullPointerException) {
            e.printStackTrace()
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }
        return 0
    }

    // Lists every field except qAnswerInfo.
    override fun toString(): String {
        return "Question(positionTime='$positionTime', qAnswer=$qAnswer, qBody=$qBody, qCont1=$qCont1, qCont2='$qCont2', qCont3='$qCont3', qSelection=$qSelection, qTypeId=$qTypeId, qTypeName='$qTypeName', questionId=$questionId, questionOrder=$questionOrder)"
    }
}
