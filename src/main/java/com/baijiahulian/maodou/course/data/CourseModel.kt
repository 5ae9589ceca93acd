package com.baijiahulian.maodou.course.data

import com.google.gson.annotations.SerializedName

/**
 * 课程模型：课程id及其课程信息列表
 */
data class CourseModel(
        @SerializedName("courseId")
        val courseId: Int = 0,
        @SerializedName("courseInfoList")
        val courseInfoList: List<CourseInfo2> = emptyList()
){

}
