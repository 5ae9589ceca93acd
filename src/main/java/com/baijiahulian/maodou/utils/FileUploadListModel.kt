/*
 * Groups upload items under one user id, serialized by Gson under the keys list and userid.
 */
package com.baijiahulian.maodou.utils

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class FileUploadListModel(

        @SerializedName("list")
        val list: ArrayList<FileUploadItemModel> = ArrayList(),
        @SerializedName("userid")
        val userId: String = ""
): Serializable
