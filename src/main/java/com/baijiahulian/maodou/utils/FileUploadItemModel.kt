/*
 * Describes one file to upload, with each property mapped by Gson to its JSON key.
 */
package com.baijiahulian.maodou.utils

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every property has a default, so Kotlin also emits a no-argument constructor, and keys missing
 * from the JSON keep these defaults.
 */
data class FileUploadItemModel(
        @SerializedName("opusid")
        val opusId: Int = 0,
        @SerializedName("filePath")
        val filePath: String = "",
        @SerializedName("userid")
        val userId: String = "",
        @SerializedName("type")
        val type: Int = 0,
        @SerializedName("course_id")
        val courseId: Int = 0
): Serializable
