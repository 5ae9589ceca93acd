/*
 * Plain non-data class, so it has no generated equals, holding a share id (default -1) and copy
 * text.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

class ShareWordBean(
    @SerializedName("shareId")
    val shareId:Int? = -1,
    @SerializedName("shareCopyWriting")
    val shareCopyWriting:String = ""
)
