/*
 * Carries one parsed response: a list of topic beans plus shared knowledge text, stem audio,
 * background image, amount and drawingTimes. Because drawingTimes sits in the class body, the
 * generated equals, hashCode and copy leave it out, while Gson still fills it by field name.
 */
package com.valravia.lantelor.study.data.model

import com.google.gson.annotations.SerializedName

/**
 * 接口请求数据
 */
data class TopicsDataModel(@SerializedName("topics")
                                val topics :MutableList<TopicsBeanModel> = mutableListOf(),
                       @SerializedName("knowledge")
                                private var knowledge :String="",
                       @SerializedName("stemAudioUrl")
                       var stemAudioUrl :String="",
                       @SerializedName("backgroundImageUrl")
                               private var backgroundImageUrl :String="",
                       @SerializedName("amount")
                            var amount: Int =0) {

    /** Times each character is to be traced, from the question's qDrawingTimes body; 0 when absent. */
    @SerializedName("drawingTimes")
    var drawingTimes: Int = 0

    /**
     * Prints the five constructor properties, including the two private ones, but not
     * drawingTimes.
     */
    override fun toString(): String =
        "DataModel(topics=$topics, knowledge=$knowledge, stemAudioUrl=$stemAudioUrl, backgroundImageUrl=$backgroundImageUrl, amount=$amount)"
}
