/*
 * Gson model holding the course levels and a current level that can be reassigned; both take their
 * defaults when their keys are absent.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

data class CourseLevelResult(
    @SerializedName("courseLevelList")
    val courseLevelList: List<CourseLevel> = mutableListOf(),
    @SerializedName("curCourseLevel")
    var curCourseLevel: Int = 0
)
