/*
 * Passes a received value, cast to HasOpus, straight to the listener's getRecordOpusSuccess;
 * values of any other type fail the cast.
 */
package com.baijiahulian.maodou.course

import com.baijiahulian.maodou.course.question.interfaces.RecordOpusInterface
import com.baijiahulian.maodou.data.vo.HasOpus
import io.reactivex.functions.Consumer

internal class RecordOpusSuccessConsumer<T>(private val listener: RecordOpusInterface) : Consumer<T> {

    override fun accept(it: T) {
        handleSuccess(it as HasOpus)
    }

    fun handleSuccess(it: HasOpus) {
        listener.getRecordOpusSuccess(it)
    }
}
