/*
 * Gson-mapped course entry holding a guide URL, id, name, order and its sessions; since every
 * field has a default, keys missing from the JSON keep those values.
 */
package com.baijiahulian.maodou.course.data

import com.google.gson.annotations.SerializedName

/**
 * 课程信息，包含一组session
 */
data class CourseInfo2(
        @SerializedName("guideUrl")
        val guideUrl: String = "",
        @SerializedName("id")
        val id: Int = 0,
        @SerializedName("name")
        val name: String = "",
        @SerializedName("order")
        val order: Int = 0,
        @SerializedName("sessionList")
        val sessionList: List<Session> = emptyList()
){
    /**
     * Output is labelled CourseInfo, not CourseInfo2.
     */
    override fun toString(): String {
        return "CourseInfo(guideUrl='$guideUrl', id=$id, name='$name', order=$order, sessionList=$sessionList)"
    }
}
