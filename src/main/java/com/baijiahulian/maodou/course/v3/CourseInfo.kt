/*
 * Holds one course entry whose fields Gson maps from JSON, and passes it through an Android
 * Parcel. writeToParcel writes the guide URL, id, name and order, then the session count followed
 * by each session. CREATOR.createFromParcel reads them back in exactly that order and rebuilds
 * each session through Session.CREATOR.
 */
package com.baijiahulian.maodou.course.v3

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CourseInfo(
    @SerializedName(value = "guideUrl") val guideUrl: String = "",
    @SerializedName(value = "id") val id: Int = 0,
    @SerializedName(value = "name") val name: String = "",
    @SerializedName(value = "order") val order: Int = 0,
    @SerializedName(value = "sessionList") var sessionList: MutableList<Session> = mutableListOf()
) : Parcelable, Serializable {
    companion object CREATOR : Parcelable.Creator<CourseInfo> {
        /**
         * Reads must mirror writeToParcel field for field, because swapping any two reads would
         * shift every later value in the stream.
         */
        override fun createFromParcel(parcel: Parcel): CourseInfo {
            val guideUrl = parcel.readString()
            val id = parcel.readInt()
            val name = parcel.readString()
            val order = parcel.readInt()
            val sessionListSize = parcel.readInt()
            val sessionList = ArrayList<Session>(sessionListSize)
            // Counts down from the written size to 1, so a size of 3 reads three sessions and a
            // size of 0 reads none.
            for(i in sessionListSize downTo 1) {
                sessionList.add(Session.CREATOR.createFromParcel(parcel))
            }

            // The non-null assertions throw if either string was read back as null.
            return CourseInfo(guideUrl!!, id, name!!, order, sessionList)
        }

        override fun newArray(size: Int): Array<CourseInfo?> {
            return arrayOfNulls(size)
        }

    }

    override fun toString(): String {
        return "CourseInfo(guideUrl='$guideUrl', id=$id, name='$name', order=$order, sessionList=$sessionList)"
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(guideUrl)
            writeInt(id)
            writeString(name)
            writeInt(order)
            // The count goes before the sessions so the reader knows how many to rebuild.
            writeInt(sessionList.size)
            sessionList.forEach {
                it.writeToParcel(parcel, 0)
            }
        }
    }
}
