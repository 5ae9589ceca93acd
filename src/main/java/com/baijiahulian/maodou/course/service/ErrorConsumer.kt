/*
 * A singleton RxJava Consumer for Throwable whose accept hands every error, null included, to an
 * empty handler, so nothing is logged or rethrown.
 */
package com.baijiahulian.maodou.course.service

import io.reactivex.functions.Consumer

internal object ErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable?) = handleError(t)

    private fun handleError(throwable: Throwable?) {
        // Errors are deliberately ignored.
    }
}
