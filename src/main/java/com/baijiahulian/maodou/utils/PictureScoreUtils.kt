/*
 * Turns one picture-recitation result into a report. For each sentence id, it gathers the score,
 * request id, text and hint count from parallel lists, colors the wrong characters, and adds to
 * running totals. Each sentence loses 5 points per hint. The average over all sentences becomes
 * the overall score, and toStars maps that score to 0–3 stars. Everything is returned together in
 * one PictureReciteResult.
 */
package com.baijiahulian.maodou.utils

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.course.data.PoemScore
import com.baijiahulian.maodou.learntools.question.ReciteReportItem
import com.baijiahulian.maodou.learntools.ui.PictureReciteModel
import com.valdenix.maodou.poetry.R

object PictureScoreUtils {
    private const val TAG = "PictureScoreUtils"

    /**
     * 构造练过试卷报告
     * @param reciteResult PictureReciteModel 练过模型需要拆分成打分和错字个数
     */
    fun buildReport(reciteResult: PictureReciteModel): PictureReciteResult {
        // Running totals across sentences; totalScore is the sum of the hint-adjusted sentence
        // scores before averaging.
        var totalScore = 0
        var totalHintCount = 0
        var totalErrorCount = 0
        val poemItemReportList = arrayListOf<ReciteReportItem>()
        val poemScoreList = arrayListOf<PoemScore>()
        // Keyed by sentence position; a linked map keeps the sentences in recitation order.
        val poemScoreMap = linkedMapOf<Int, PoemScore>()

        //一句诗的内容、打分、提示个数
        var poemItemSentence: String
        var poemItemPoemScore: Int
        var poemItemHintCount: Int

        LoganUtils.instance?.logDebug(TAG, "reciteResult" + " : " + reciteResult)
        // ids drives the loop; every other list is read at the same position, and a list that is
        // too short yields a default (0 or empty) instead of failing.
        for(poemIndex in reciteResult.ids.indices){

            if(reciteResult.scoreList.size > poemIndex){
                poemItemPoemScore = reciteResult.scoreList[poemIndex]
            }else{
                poemItemPoemScore = 0
            }

            var requestId = ""
            if(reciteResult.requestIdList.size > poemIndex){
                requestId = reciteResult.requestIdList[poemIndex]
            }

            if(reciteResult.poemList.size > poemIndex){
                poemItemSentence = reciteResult.poemList[poemIndex]
            }else{
                poemItemSentence = ""
            }

            if(reciteResult.repeatCountList.size > poemIndex){
                poemItemHintCount = reciteResult.repeatCountList[poemIndex]
            }else{
                poemItemHintCount = 0
            }

            var contentWithoutPunctuation: String? = ""
            if(reciteResult.contentWithoutPunctuation.size > poemIndex){
                // The size check is by position, but the entry is fetched with the sentence id as
                // the key.
                contentWithoutPunctuation = reciteResult.contentWithoutPunctuation[reciteResult.ids[poemIndex]]
            }

            val reporterItem = ReciteReportItem()
            reporterItem.requestId = requestId
            reporterItem.sentence = poemItemSentence
            reporterItem.sentenceScore = poemItemPoemScore

            // Error entries are keyed by sentence id; each element becomes an Int character index
            // in the report item.
            if(reciteResult.errorMap[reciteResult.ids[poemIndex]] != null){
                reciteResult.errorMap[reciteResult.ids[poemIndex]]!!.forEach{
                    reporterItem.indexArray.add(it.toInt())
                }
            }
            poemItemReportList.add(reporterItem)



            val poemScoreItem = PoemScore()
            LoganUtils.instance?.logDebug(TAG, "error" + " : " + reciteResult.errorMap[reciteResult.ids[poemIndex]])
            val error = reciteResult.errorMap[reciteResult.ids[poemIndex]]
            // A sentence with an error entry adds that entry's size. One without an entry adds the
            // length of its unpunctuated text: a 5-character text adds 5, and an empty text adds
            // 0.
            totalErrorCount += error?.size ?: contentWithoutPunctuation?.length ?: 0;

            val spannableString = SpannableStringBuilder(poemItemSentence)
            (error as MutableList<Int>?)?.forEach {
                spannableString.setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            MainApplication.instance,
                            R.color.color_F46A42
                        )
                    ), it.toInt(), it.toInt() + spannableString[it.toInt()].toString().length,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
            }
            poemScoreItem.poemText = spannableString
            poemScoreMap[poemIndex] = poemScoreItem
            // poemScoreList is only used below as the sentence count for averaging.
            poemScoreList.add(poemScoreItem)

            LoganUtils.instance?.logDebug(TAG, "poemItemscore:" + poemItemPoemScore)
            LoganUtils.instance?.logDebug(TAG, "poemItemHint:" + poemItemHintCount)

            // Each hint costs 5 points: a sentence scored 90 with 2 hints contributes 80, and the
            // result can go below zero.
            totalScore += (poemItemPoemScore - poemItemHintCount * 5)
            totalHintCount += poemItemHintCount
        }
        LoganUtils.instance?.logDebug(TAG, "错字个数:" + totalErrorCount)
        LoganUtils.instance?.logDebug(TAG, "提示个数:" + totalHintCount)

        var score = 0
        if(poemScoreList.isNotEmpty()){
            // Integer division truncates: sentence totals of 80 and 61 give 141 / 2 = 70. With no
            // sentences, the score stays 0.
            score = totalScore / poemScoreList.size
        }

        val star = toStars(score)
        LoganUtils.instance?.logDebug(TAG, "分数:" + score)
        LoganUtils.instance?.logDebug(TAG, "星星个数:" + star)

        return PictureReciteResult(
            totalErrorCount,
            totalHintCount, score, star,poemScoreMap, poemItemReportList)
    }

    /**
     * Exactly 0 gives 0 stars, below 40 (including negative averages) gives 1, 40–69 gives 2, and
     * 70 or more gives 3, so the average of 70 above earns 3 stars.
     */
    fun toStars(score:Int): Int{
        return when{
            score == 0 -> 0
            score < 40 -> 1
            score < 70 -> 2
            else -> 3
        }
    }

}
