/*
 * Holds one record read by Gson. Each property is filled from the JSON key named in its
 * annotation. A key that is missing leaves the default of 0 or an empty string. The class is
 * Serializable, so a record can be written and read with Java serialization.
 */
package com.baijiahulian.maodou.learntools.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class InfoBean(
    @SerializedName("id") var id: Int = 0,
    @SerializedName("uid") var uid: String = "",
    @SerializedName("opusDesc") var opusDesc: String = "",
    @SerializedName("uploadCdn") var uploadCdn: String = "",
    @SerializedName("picBookId") var picBookId: Int = 0,
    @SerializedName("score") var score: Int = 0, // 成绩
    @SerializedName("hintCnt") var hintCnt: Int = 0, // 帮助次数
    @SerializedName("wrongCnt") var wrongCnt: Int = 0, // 掉字次数
    @SerializedName("process") var process: Int = 0,
    @SerializedName("sessionId") var sessionId: Int = 0,
    @SerializedName("rankVal") var rankVal: Int = 0
) : Serializable {
    /**
     * Prints every property except rankVal, though the generated equals and hashCode still compare
     * rankVal.
     */
    override fun toString(): String {
        return "InfoBean(id=$id, uid='$uid', opusDesc='$opusDesc', uploadCdn='$uploadCdn', picBookId=$picBookId, score=$score, hintCnt=$hintCnt, wrongCnt=$wrongCnt, process=$process, sessionId=$sessionId)"
    }
}
