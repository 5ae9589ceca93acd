/*
 * Holds a speech evaluation result whose scores and word details Gson reads from snake_case keys.
 * Fields without a @SerializedName, such as wordInfoList and the audio positions, use their own
 * property names as keys.
 */
package com.baijiahulian.maodou.data.vo

import com.ixtavan.lib.speech.result.SpeechResult.WordInfo as SpeechWordInfo
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin adds a no-argument constructor, and any key missing
 * from the JSON leaves its field at that default.
 */
data class VoiceResult(
    @SerializedName("base_info")
    var baseInfo: BaseInfo = BaseInfo(),
    @SerializedName("status")
    var status: String = "",
    @SerializedName("overall")
    var overall: Int = 0,
    @SerializedName("fluency")
    var fluency: Int = 0,
    @SerializedName("integrity")
    var integrity: Int = 0,
    @SerializedName("word_infos")
    var wordInfos: List<WordInfo> = listOf(),
    var wordInfoList: List<SpeechWordInfo> = listOf(),
    var audioStartPosition: Int = 0,
    var audioEndPosition: Int = 0,
    var evaluateRequestId: String = ""
)
