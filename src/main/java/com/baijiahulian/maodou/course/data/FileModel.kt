/*
 * Gson-mapped filelist.json content: a course id and the resource files CourseResourceLoader
 * verifies.
 */
package com.baijiahulian.maodou.course.data

import com.google.gson.annotations.SerializedName

data class FileModel(
        @SerializedName("courseId")
        val courseId: Int = 0,

        @SerializedName("fileList")
        val fileList: List<FileInfo> = emptyList()
){

}
