/*
 * Describes a course package by its id, remote zip URL, local zip path, name and version, and can
 * travel as a Parcelable or through Java serialization. The parcel constructor and writeToParcel
 * must use the same field order and types, because a parcel carries no field names.
 */
package com.baijiahulian.maodou.course.data

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class CourseBaseInfo(
    val id: Int = 0, //课程ID
    val url: String = "",//课程 zip 包地址
    val zipPath: String = "",//课程 zip 本地地址
    val name: String = "",//课程名称
    val version: Long = 0//课程版本
) : Parcelable ,Serializable{


    /**
     * Reads the fields in the order writeToParcel writes them: an int, three strings, then a long;
     * reordering either side shifts every later value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readLong()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id )
        parcel.writeString(url )
        parcel.writeString(zipPath)
        parcel.writeString(name)
        parcel.writeLong(version)

    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The Parcelable framework looks this object up as the static CREATOR; newArray returns an
     * all-null array of the requested size for the framework to fill.
     */
    companion object CREATOR : Parcelable.Creator<CourseBaseInfo> {
        override fun createFromParcel(parcel: Parcel): CourseBaseInfo {
            return CourseBaseInfo(parcel)
        }

        override fun newArray(size: Int): Array<CourseBaseInfo?> {
            return arrayOfNulls(size)
        }
    }

    override fun toString(): String {
        return "CourseBaseInfo(id=$id, url='$url', zipPath='$zipPath', name='$name', version=$version)"
    }


}
