/*
 * Serializable holder of recite results, kept as several per-item lists plus maps keyed by Int, so
 * it can travel as an intent extra. lastQuestionIndex starts at 0.
 */
package com.baijiahulian.maodou.learntools.ui

import java.io.Serializable

/**
 *  @des:课堂 智能工具的数据实体类
 */
data class PictureReciteModel(
    var requestIdList: MutableList<String> = ArrayList(),
    var repeatCountList: MutableList<Int> = ArrayList(),
    var errorMap: LinkedHashMap<Int, List<Int>> = LinkedHashMap(),
    var poemList: MutableList<String> = ArrayList<String>(),
    var scoreList: MutableList<Int> = ArrayList<Int>(),
    var ids: MutableList<Int> = ArrayList<Int>(),
    var duringTimes: MutableList<Double> = ArrayList<Double>(),
    var contentWithoutPunctuation: HashMap<Int, String> =HashMap<Int, String>(),
    var punctuationIndex: HashMap<Int, List<Int>> =HashMap<Int, List<Int>>(),
    var lastQuestionIndex:Int=0
) : Serializable {
    /**
     * Leaves out punctuationIndex and lastQuestionIndex, so log output does not show them.
     */
    override fun toString(): String {
        return "PictureReciteModel(requestIdList=$requestIdList, repeatCountList=$repeatCountList, errorMap=$errorMap, poemList=$poemList, scoreList=$scoreList, ids=$ids, duringTimes=$duringTimes, contentWithoutPunctuation=$contentWithoutPunctuation)"
    }
}
