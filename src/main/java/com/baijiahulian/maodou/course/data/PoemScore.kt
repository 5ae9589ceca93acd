package com.baijiahulian.maodou.course.data

import android.text.SpannableStringBuilder
import java.io.Serializable

/**
 * markCount is stored separately from markIndexArray and is never derived from it here, so keep
 * both in step.
 */
data class PoemScore(
    var poemText : SpannableStringBuilder = SpannableStringBuilder(),
    var poemScore : Int  = 0,
    var poemPunctuation : String = "",
    var markCount: Int = 0,
    var markIndexArray: List<Int> = arrayListOf()
):Serializable{

    override fun toString(): String {
        return "PoemScore(poemText=$poemText, poemScore=$poemScore, poemPunctuation='$poemPunctuation', markCount=$markCount" +
                " , markIndexArray $markIndexArray"
    }

}
