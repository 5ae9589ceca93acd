/*
 * Describes one page layout entry, which Gson reads from JSON and which is copied across a Parcel.
 * It holds a type code, a timestamp, a video URL and a play type that defaults to -1. Its parcel
 * format is a fixed sequence of int, long, string, int.
 */
package com.baijiahulian.maodou.course.v3

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PageLayout(
    @SerializedName(value = "psType") var psType: Int = 0,
    @SerializedName(value = "timeStamp") var timeStamp: Long = 0,
    @SerializedName(value = "videoUrl") var videoUrl: String = "",
    @SerializedName(value = "playType") var playType: Int = -1
) : Parcelable, Serializable {
    companion object CREATOR : Parcelable.Creator<PageLayout> {
        override fun createFromParcel(parcel: Parcel): PageLayout {
            return with(parcel) {
                // Constructor arguments are evaluated left to right, so the reads follow the order
                // writeToParcel used. The URL assertion throws if a null string comes back.
                PageLayout(readInt(), readLong(), readString()!!, readInt())
            }
        }

        override fun newArray(size: Int): Array<PageLayout?> {
            return arrayOfNulls(size)
        }
    }

    override fun toString(): String {
        return "Layout(psType=$psType, timeStamp=$timeStamp, videoUrl='$videoUrl', playType=$playType)"
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeInt(psType)
            writeLong(timeStamp)
            writeString(videoUrl)
            writeInt(playType)
        }
    }
}
