/*
 * Wraps a course id in a private property that has no getter.
 */
package com.baijiahulian.maodou.dialog

class CourseIdEvent (private var courseId: Int){
}
