/*
 * Holds one speech-evaluation result for display: whether a result arrived, whether it is the last
 * response, the per-word WordInfo list and an overall score defaulting to 0; only isResulted is a
 * var, so it alone can change after construction.
 */
package com.baijiahulian.maodou.course.data

import com.ixtavan.lib.speech.result.SpeechResult.WordInfo
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 用于展示语音评测返回结果的类
 */
class VoiceBackResultBean(
        @SerializedName("isResulted")
        var isResulted: Boolean = false,
        @SerializedName("isLastResponse")
        val isLastResponse: Boolean = false,
        @SerializedName("wordInfos")
        val wordInfos: List<WordInfo> = arrayListOf(),
        @SerializedName("overall")
        val overall: Int = 0): Serializable {
    override fun toString(): String {
        return "VoiceBackResultBean(isResulted=$isResulted, isLastResponse=$isLastResponse, wordInfos=$wordInfos, overall=$overall)"
    }
}
