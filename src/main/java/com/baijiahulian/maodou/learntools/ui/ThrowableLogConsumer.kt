/*
 * RxJava error consumer that prints the stack trace of each throwable.
 */
package com.baijiahulian.maodou.learntools.ui

import io.reactivex.functions.Consumer

object ThrowableLogConsumer : Consumer<Throwable>{
    override fun accept(t: Throwable) {
        t.printStackTrace()
    }
}
