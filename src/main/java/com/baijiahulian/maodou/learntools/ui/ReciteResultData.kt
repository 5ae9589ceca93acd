/*
 * Data holder pairing a Question with its speech WordInfo list, error list and a punctuation-free
 * content buffer. isFirstRead is private, yet it still counts in equals and copy.
 */
package com.baijiahulian.maodou.learntools.ui

import com.ixtavan.lib.speech.result.SpeechResult.WordInfo
import com.baijiahulian.maodou.course.data.Question

data class ReciteResultData(
    var isLast: Boolean = false,
    private val isFirstRead: Boolean = false,
    val errorLists: ArrayList<Int> = ArrayList(),
    val wordInfos: MutableList<WordInfo> = ArrayList(),
    var question: Question = Question(),
    var lastToShowIndex: Int = 0,
    val contentWithoutPunctuation: StringBuilder = StringBuilder()
)
