/*
 * Holds a course id, a source type (from the from parameter) and a record id (from id). Each can
 * be reset through a setter, and none has a getter.
 */
package com.baijiahulian.maodou.home

class CourseRecordInfo (courseId: Int, from: Int, id: Int){
    private var courseId = courseId
    private var sourceType = from
    private var recordId = id
    fun setCourseId(courseId: Int) {
        this.courseId = courseId
    }

    fun setSourceType(sourceType: Int) {
        this.sourceType = sourceType
    }

    fun setRecordId(recordId: Int) {
        this.recordId = recordId
    }

}
