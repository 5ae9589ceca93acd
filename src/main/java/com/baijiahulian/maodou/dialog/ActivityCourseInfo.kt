/*
 * Holds an activity id and an actCourseHas value as private constructor properties, with no
 * accessors.
 */
package com.baijiahulian.maodou.dialog

class ActivityCourseInfo(private var activityId: Int, private var actCourseHas: Int) {
}
