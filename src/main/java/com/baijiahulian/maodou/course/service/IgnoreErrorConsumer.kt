/*
 * An RxJava error consumer that accepts any throwable and discards it without logging.
 */
package com.baijiahulian.maodou.course.service

import io.reactivex.functions.Consumer

private object IgnoreErrorConsumer : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        ignoreError(throwable)
    }

    private fun ignoreError(e: Throwable) {}
}
