package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

/**
 * Description:课程进度
 */
data class CourseProcess(
    @SerializedName("learnProcess")
    val learnProcess: Int = 0
)
