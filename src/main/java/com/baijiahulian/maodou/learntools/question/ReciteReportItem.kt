/*
 * Gson-mapped record of one recited sentence, holding its timestamp, request id, text, score and
 * image URL.
 */
package com.baijiahulian.maodou.learntools.question

import com.google.gson.annotations.SerializedName

data class ReciteReportItem(
        @SerializedName("time")
        var time: Long = 0L,

        @SerializedName("requestId")
        var requestId: String = "",

        @SerializedName("sentence")
        var sentence: String = "",

        @SerializedName("sentenceScore")
        var sentenceScore: Int = 0,

        @SerializedName("imgUrl")
        var imgUrl: String = "",

        @SerializedName("error")
        var indexArray: ArrayList<Int> = ArrayList()

)
