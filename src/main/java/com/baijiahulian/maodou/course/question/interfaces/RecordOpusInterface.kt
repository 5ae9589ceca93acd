/*
 * Callback for QuestionListener.hasRecordOpus, which receives the resulting HasOpus value.
 */
package com.baijiahulian.maodou.course.question.interfaces

import com.baijiahulian.maodou.data.vo.HasOpus

interface RecordOpusInterface {

    fun getRecordOpusSuccess(hasOpus: HasOpus)
}
