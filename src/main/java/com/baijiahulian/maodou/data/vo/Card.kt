/*
 * Gson-mapped level number with its PoemCard list; missing fields become 0 and empty.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

data class Card(
        @SerializedName("level")
        val level: Int = 0,
        @SerializedName("list")
        val list: List<PoemCard> = emptyList())
