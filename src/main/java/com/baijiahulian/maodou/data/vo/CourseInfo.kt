/*
 * Holds one course's data as Gson reads it from JSON, with each property bound by @SerializedName
 * to the JSON key of the same name. Every property has a default, so keys missing from the JSON
 * keep these values.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Implements Serializable so whole instances can go through Java serialization. Only courseId,
 * courseName, courseOrder, isOpen, learnProgress and aliVideoId are var and can change after
 * parsing. Flags such as isOpen and isExpClass are Int and default to 0.
 */
data class CourseInfo(
    @SerializedName("courseCover")
    val courseCover: String = "",
    @SerializedName("courseCover2")
    val courseCover2: String = "",
    @SerializedName("courseId")
    var courseId: Int = 0,
    @SerializedName("weekCourseId")
    val weekCourseId: Int = 0,
    @SerializedName("courseName")
    var courseName: String = "",
    @SerializedName("courseOrder")
    var courseOrder: Int = 0,
    @SerializedName("courseType")
    val courseType: Int = 0,
    @SerializedName("courseTypeName")
    val courseTypeName: String? = "",
    @SerializedName("isOpen")
    var isOpen: Int = 0,
    @SerializedName("learnProgress")
    var learnProgress: Int = 0,
    @SerializedName("resourceH5")
    val resourceH5: String = "",
    @SerializedName("resourceMd5")
    val resourceMd5: String = "",
    @SerializedName("resourceUrl")
    val resourceUrl: String = "",
    @SerializedName("resourceVersion")
    val resourceVersion: Long = 0,
    @SerializedName("startTime")
    val startTime: String = "",
    @SerializedName("voiceIndex")
    val voiceIndex: Int = 0,
    @SerializedName("aliVideoId")
    var aliVideoId : String = "",
    @SerializedName("finishTime")
    val finishTime: String= "",
    @SerializedName("isExpClass")
    val isExpClass:Int=0
    ) : Serializable
