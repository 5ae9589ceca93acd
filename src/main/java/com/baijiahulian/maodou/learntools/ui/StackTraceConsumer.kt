/*
 * RxJava error consumer that prints each received throwable's stack trace.
 */
package com.baijiahulian.maodou.learntools.ui

import io.reactivex.functions.Consumer

object StackTraceConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
    }
}
