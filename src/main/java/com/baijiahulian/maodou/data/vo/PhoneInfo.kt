/*
 * Nests a BaseInfo beside pronunciation text, and each falls back to its default when its key is
 * absent.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

data class PhoneInfo(
    @SerializedName("base_info") var baseInfo: BaseInfo = BaseInfo(),
    @SerializedName("pronunciation_content") var pronunciationContent: String = ""
)
