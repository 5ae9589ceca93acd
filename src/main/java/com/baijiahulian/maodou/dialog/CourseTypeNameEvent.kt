/*
 * Wraps a nullable course type name, read back only through getCourseTypeName.
 */
package com.baijiahulian.maodou.dialog

class CourseTypeNameEvent (private var courseTypeName: String?){
    fun getCourseTypeName():String?{
        return courseTypeName
    }
}
