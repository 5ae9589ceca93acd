/*
 * Holds one page of results together with the page number, the page count and the total record
 * count; the annotations map the JSON keys for both Gson and Moshi.
 */
package com.valravia.xzkit.core.service

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json
import java.io.Serializable

data class XZPageModel<T> (
    @Json(name = "records")
    @SerializedName("records")
    val list: List<T>,
    @Json(name = "current")
    @SerializedName("current")
    val currentPageNum: Int = 0,
    @Json(name = "pages")
    @SerializedName("pages")
    val pageTotalCount: Int = 0,
    @Json(name = "total")
    @SerializedName("total")
    val dataTotalCount: Int = 0
) : Serializable
