/*
 * Holds one course session (its question list, ids, type, name and body), with Gson mapping JSON
 * keys onto fields and Parcelable plus Serializable letting it cross Android component boundaries.
 * writeToParcel writes the fields in a fixed order, and SessionCreator, exposed as CREATOR, reads
 * them back in that same order.
 */
package com.baijiahulian.maodou.course.v3

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Session(
        @SerializedName("questionList")
        val questionList: List<Question> = ArrayList(),
        @SerializedName("sessionId")
        var sessionId: Int = 0,
        @SerializedName("sessionOrder")
        val sessionOrder: Int = 0,
        @SerializedName("sessionType")
        var sessionType: Int = 0,
        @SerializedName("sessionTypeName")
        val sessionTypeName: String = "",
        @SerializedName("sessionBody")
        val sessionBody: SessionBody = SessionBody(),
        @SerializedName("opusid")
        var opusId: Int = 0
) : Parcelable, Serializable {

    override fun toString(): String {
        return "Session(questionList=" + questionList + ", sessionId=" + sessionId + ", sessionOrder=" + sessionOrder +
                ", sessionType=" + sessionType + ", sessionTypeName='" + sessionTypeName + "', sessionBody=" +
                sessionBody + ", opusId=" + opusId + ")"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Question count followed by each question, without per-item null markers
        dest.writeInt(questionList.size)
        for (question in questionList) {
            question.writeToParcel(dest, 0)
        }
        // This order must match SessionCreator's reads exactly, since swapping two ints here would
        // silently swap sessionId and sessionOrder on arrival.
        dest.writeInt(sessionId)
        dest.writeInt(sessionOrder)
        dest.writeInt(sessionType)
        dest.writeString(sessionTypeName)
        // The body is written inline with no null marker, so the reader calls SessionBody.CREATOR
        // directly.
        sessionBody.writeToParcel(dest, 0)
        dest.writeInt(opusId)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Session> = SessionCreator()
    }
}
