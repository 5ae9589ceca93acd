/*
 * Holds two read-only integers, from and courseId, plus an empty companion.
 */
package com.baijiahulian.maodou.home

class CourseRouteParams(val from: Int, val courseId: Int) {

    companion object
}
