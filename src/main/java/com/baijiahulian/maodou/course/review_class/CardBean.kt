/*
 * Holds one review card's course, poem and resource data, parsed from JSON by Gson through the
 * serialized names, and passes it between Android components as a Parcelable or Serializable. The
 * parcel constructor and writeToParcel must keep the same field order, and CREATOR rebuilds
 * instances through ParcelCreator.
 */
package com.baijiahulian.maodou.course.review_class

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class CardBean(
    @SerializedName("sessionVersion") val sessionVersion: Int = 0,
    @SerializedName("courseId") val courseId: Int = 0,
    @SerializedName("poemId") val poemId: Int = 0,
    @SerializedName("poemCardUrl") val poemCardUrl: String = "",
    @SerializedName("reviewDays") val reviewDays: String = "",
    @SerializedName("reviewCnt") val reviewCnt: Int = 0,
    @SerializedName("resourceUrl") val resourceUrl: String = "",
    @SerializedName("resourceVersion") val resourceVersion: Long = 0L,
    @SerializedName("resourceMd5") val resourceMd5: String = "",
    @SerializedName("resourceH5") val resourceH5: String = "",
    @SerializedName("sessionId") val sessionId: Int = 0
) : Parcelable, Serializable {
    /**
     * Reads fields in exactly the order writeToParcel writes them, so reordering either side puts
     * values into the wrong fields. Each !! throws if a string slot holds null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt()
    )

    /**
     * run makes the Parcel the receiver, and the final writeInt returns Unit, so the override
     * returns Unit.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        writeInt(sessionVersion)
        writeInt(courseId)
        writeInt(poemId)
        writeString(poemCardUrl)
        writeString(reviewDays)
        writeInt(reviewCnt)
        writeString(resourceUrl)
        writeLong(resourceVersion)
        writeString(resourceMd5)
        writeString(resourceH5)
        writeInt(sessionId)
    }

    /**
     * Returns 0, so no content flags are reported.
     */
    override fun describeContents() = 0

    override fun toString() = "CardBean(sessionVersion=$sessionVersion, courseId=$courseId, " +
            "poemId=$poemId, poemCardUrl='$poemCardUrl', reviewDays='$reviewDays', " +
            "reviewCnt=$reviewCnt, resourceUrl='$resourceUrl', resourceVersion=$resourceVersion, " +
            "resourceMd5='$resourceMd5', resourceH5='$resourceH5', sessionId=$sessionId)"

    companion object {
        @JvmField
        val CREATOR = ParcelCreator.create()
    }

    /**
     * The private constructor means only create() makes instances, and the two overrides just
     * delegate to parseParcel and createArray.
     */
    class ParcelCreator private constructor() : Parcelable.Creator<CardBean> {
        companion object {
            internal fun create() = ParcelCreator()
        }

        override fun createFromParcel(parcel: Parcel) = parseParcel(parcel)

        override fun newArray(size: Int) = createArray(size)

        fun parseParcel(parcel: Parcel) = CardBean(parcel)

        /**
         * Gives size empty slots, all null, for the parcel reader to fill.
         */
        fun createArray(size: Int): Array<CardBean?> = arrayOfNulls(size)
    }
}
