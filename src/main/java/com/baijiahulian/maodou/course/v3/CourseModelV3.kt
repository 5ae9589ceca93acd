/*
 * Wraps a course id and its list of CourseInfo entries, which Gson fills from JSON and which is
 * passed between Android components as a Parcel. Writing puts out the id, the list size, then each
 * entry through CourseInfo.writeToParcel. Reading takes the id and size and calls
 * CourseInfo.CREATOR once per entry, so both sides must keep this order.
 */
package com.baijiahulian.maodou.course.v3

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CourseModelV3(
    @SerializedName(value = "courseId") val courseId: Int = 0,
    @SerializedName(value = "courseInfoList") var courseInfoList: MutableList<CourseInfo> = mutableListOf()
) : Parcelable, Serializable {
    companion object CREATOR : Parcelable.Creator<CourseModelV3> {
        override fun createFromParcel(parcel: Parcel): CourseModelV3 {
            val courseId = parcel.readInt()
            val courseInfoListSize = parcel.readInt()
            val courseInfoList = ArrayList<CourseInfo>(courseInfoListSize)
            // Runs courseInfoListSize times, so an empty list goes round as a size of 0 with no
            // entries.
            for(i in courseInfoListSize downTo 1) {
                courseInfoList.add(CourseInfo.CREATOR.createFromParcel(parcel))
            }
            return CourseModelV3(courseId, courseInfoList)
        }

        override fun newArray(size: Int): Array<CourseModelV3?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeInt(courseId)
            writeInt(courseInfoList.size)
            courseInfoList.forEach {
                it.writeToParcel(this, 0)
            }
        }
    }


}
