package com.valravia.lantelor.study.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 考点相关
 */
data class TopicsBeanModel(
    @SerializedName("text")
    var text:String="",
    @SerializedName("appearTimes")
    var appearTimes: Int = 0,
    @SerializedName("duration")
    var duration :Long= 0L,
    @SerializedName("options")
    val options :MutableList<OptionsBeanModel> = mutableListOf(),
    @SerializedName("knowledge")
    var knowledge: String ="",
    @SerializedName("stemAudioUrl")
    var stemAudioUrl: String ="",
    @SerializedName("stemImageUrl")
    var stemImageUrl: String ="",
    @SerializedName("backgroundImageUrl")
    var backgroundImageUrl: String ="",
    @SerializedName("correctIndex")
    var correctIndex: Int = 0,
    @SerializedName("correctAudioUrl")
    var correctAudioUrl: String ="",
    @SerializedName("topicImageUrl")
    var topicImageUrl: String = "",
    @SerializedName("title")
    var title:String ="",
    @SerializedName("content")
    var content:String="",
    @SerializedName("audioUrl")
    var audioUrl:String="",
    @SerializedName("analyzeUrl")
    var analyzeUrl:String="",
    @SerializedName("remindAudios")
    var remindAudios:MutableList<String> = mutableListOf(),
    @SerializedName("tagId")
    var tagId:Int=0,
    @SerializedName("analyzeUrls")
    var analyzeUrls :MutableList<String> = mutableListOf(),
    @SerializedName("imageUrl")
    var imageUrl:String="",
    @SerializedName("exerciseTimes")
    var exerciseTimes:Int=0,
    @SerializedName("type")
    var type:Int =0,
    @SerializedName("correctFlag")
    var correctFlag:Int=0
) : Serializable
