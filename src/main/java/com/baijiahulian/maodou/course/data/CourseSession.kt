package com.baijiahulian.maodou.course.data

import com.baijiahulian.maodou.data.vo.CourseStatus

/**
 * 课程数据vo
 */
data class CourseSession (
        val id:String = "",
        val name: String = "",
        var courseStatus: CourseStatus? = null,
        var permission: Int = 0
)
