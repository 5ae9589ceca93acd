/*
 * Holds one week's entry as Gson reads it from JSON: its courses, start time, image, name, subject
 * and integer level, lock and type codes. Every field has a default, so Kotlin also generates a
 * no-argument constructor, and keys missing from the JSON keep those defaults.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class WeekInfo(
        @field:SerializedName("courseInfoList")
        val courseInfoList: List<CourseInfo> = listOf(),
        @field:SerializedName("courseStartTime")
        val courseStartTime: String = "",
        @field:SerializedName("weekId")
        val weekId: Int = 0,
        @field:SerializedName("weekImg")
        val weekImg: String = "",
        @field:SerializedName("weekLevel")
        val weekLevel: Int = 0,
        @field:SerializedName("weekLock")
        val weekLock: Int = 0,
        @field:SerializedName("weekName")
        val weekName: String = "",
        @field:SerializedName("weekNum")
        val weekNum: Int = 0,
        @field:SerializedName("weekSubject")
        val weekSubject: String = "",
        @field:SerializedName("weekType")
        val weekType: Int = 0
) : Serializable
