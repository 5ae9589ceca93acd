/*
 * Callback for reporting that the sub-question at an index finished.
 */
package com.baijiahulian.maodou.learntools.question

interface QuestionReportListener {
        fun onSubQuestionFinshed(index: Int)
    }
