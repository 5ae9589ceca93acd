/*
 * Serializable Gson model of an activity: its ID, a Lottie URL and optional course info that
 * defaults to null.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ActivityContent(
    @SerializedName("activityId")
    val activityId: Int = 0,
    @SerializedName("lottieUrl")
    val lottieUrl: String = "",
    @SerializedName("courseInfo")
    val courseInfo: CourseInfo? = null
) : Serializable {
    /**
     * Overrides the generated toString; a missing courseInfo prints as null.
     */
    override fun toString(): String {
        return "ActivityContent(activityId='$activityId', lottieUrl='$lottieUrl', courseInfo=$courseInfo)"
    }
}
