/*
 * Copies statuses from a map keyed by session id onto a list of sessions, changing each session in
 * place.
 */
package com.baijiahulian.maodou.course

import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.course.data.CourseSession
import com.baijiahulian.maodou.data.vo.CourseStatus

object CourseSessionUtil {
    fun updateSessionStatus(courseList: List<CourseSession>, courseStatusMap: Map<String, CourseStatus>) {
        LoganUtils.logDebug("CourseSessionUtil", "updateSessionStatus is called")
            courseList.forEach {
                // A missing id yields null, so that session's status is cleared, session "8"
                // included.
                val courseStatus = courseStatusMap[it.id]
                // session "8" takes only the open state and keeps its own name
                if (it.id == "8"){
                    // A fresh status is built with fixed true and -1, so no other value from the
                    // map entry reaches session "8".
                    it.courseStatus = courseStatus?.let { status ->
                        CourseStatus(true, status.isOpen, -1, it.name)
                    }
                }else{
                    it.courseStatus = courseStatus
                }
        }
    }
}
