/*
 * Carries a recite result, with info, maxScore, rankVal and tips read from JSON keys of the same
 * names, each defaulting when absent.
 */
package com.baijiahulian.maodou.learntools.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class PictureReciteResult(
    @SerializedName("info")
    var info: InfoBean = InfoBean(),
    @SerializedName("maxScore")
    var maxScore: Int = 0,
    @SerializedName("rankVal")
    var rankVal: Int = 0,
    @SerializedName("tips")
    var tips: TipsBean = TipsBean()
) : Serializable {
    /**
     * rankVal is left out of this text.
     */
    override fun toString(): String {
        return "PictureReciteResult(info=$info, maxScore=$maxScore, tips=$tips)"
    }
}
