/*
 * Holds one course level read from JSON: its number, name, headings and description, plus a
 * selected flag and one picture per selection state.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so keys missing from the JSON keep these values; titile binds to the
 * JSON key spelled the same way.
 */
data class CourseLevel(
        /**
         * 级别序号
         */
        @SerializedName("courseLevel")
        var courseLevel: Int=0,
        /**
         * 级别名称
         */
        @SerializedName("courseLevelName")
        var courseLevelName: String="",
        @SerializedName("id")
        val id: Int=0,
        @SerializedName("selected")
        var selected: Boolean=false,
        /**
         * 级别标题（分类：概述、课程内容等）
         */
        @SerializedName("titile")
        var titile: MutableList<String>  = mutableListOf(),
        /**
        * 级别内容
        */
        @SerializedName("description")
        var description: String="",

        /**
         * 未选中图片
         */
        @SerializedName("backupPic")
        var backupPic: String="",
        /**
         * 选中图片
         */
        @SerializedName("choicePic")
        var choicePic: String=""
) {
    /**
     * Replaces the generated toString and puts String fields in single quotes; titile prints as a
     * list, for example [a, b].
     */
    override fun toString(): String {
        return "CourseLevel(courseLevel=$courseLevel, courseLevelName='$courseLevelName', id=$id, selected=$selected, titile=$titile, description='$description', backupPic='$backupPic', choicePic='$choicePic')"
    }
}
