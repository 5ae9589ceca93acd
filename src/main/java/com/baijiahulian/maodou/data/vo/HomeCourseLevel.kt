/*
 * Maps one course level entry from JSON: its level number, display name and id.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Missing keys leave 0 or an empty name.
 */
data class HomeCourseLevel(
    @SerializedName("courseLevel") val courseLevel: Int = 0,
    @SerializedName("courseLevelName") val courseLevelName: String = "",
    @SerializedName("id") val id: Int = 0
) : Serializable
