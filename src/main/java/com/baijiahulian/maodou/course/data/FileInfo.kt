package com.baijiahulian.maodou.course.data

import com.google.gson.annotations.SerializedName

/**
 * 资源文件信息
 */
data class FileInfo(
        @SerializedName("md5")
        val md5: String = "",
        @SerializedName("original")
        val original: String = "",
        @SerializedName("url")
        val url: String = "",
        @SerializedName("uuid")
        val uuid: String = ""
){

}
