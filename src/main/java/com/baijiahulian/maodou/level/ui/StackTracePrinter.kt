package com.baijiahulian.maodou.level.ui

import io.reactivex.functions.Consumer

/**
 * RxJava error consumer that only prints the throwable's stack trace.
 */
object StackTracePrinter : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        logError(t)
    }

    private fun logError(t: Throwable) {
        t.printStackTrace()
    }
}
