/*
 * Gson-mapped syllable data pairing one BaseInfo with a list of PhoneInfo, both reassignable after
 * parsing.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

data class SyllableInfo(
        @SerializedName("base_info") var baseInfo: BaseInfo = BaseInfo(),
        @SerializedName("phone_infos") var phoneInfos: List<PhoneInfo> = emptyList()
)
