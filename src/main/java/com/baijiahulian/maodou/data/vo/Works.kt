/*
 * Holds one page of works: the items plus the page number and page size, each zero when missing
 * from the JSON.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

data class Works(
        @SerializedName("list")
        val list: List<WorksDetails> = listOf(),

        @SerializedName("pageNo")
        val pageNo: Int = 0,

        @SerializedName("pageSize")
        val pageSize: Int = 0
)
