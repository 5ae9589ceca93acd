package com.baijiahulian.maodou.utils

/** The "course" value of tracked events: the course being learnt. */
object CourseTrackHelper {
    fun getCourse() = PoemScoreStore.courseName
}
