/*
 * Pairs a word's base info with its syllables; both properties are var, so they can be reassigned
 * after parsing.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

data class WordInfo(
        @SerializedName("base_info")
        var baseInfo: BaseInfo = BaseInfo(),

        @SerializedName("syllable_infos")
        var syllableInfos: List<SyllableInfo> = emptyList()
)
