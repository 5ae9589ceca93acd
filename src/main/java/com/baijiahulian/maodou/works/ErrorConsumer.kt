/*
 * Prints each Throwable it receives via printStackTrace; WorksFragment uses it for load errors.
 */
package com.baijiahulian.maodou.works

import io.reactivex.functions.Consumer

internal object ErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        logError(t)
    }

    private fun logError(e: Throwable) {
        e.printStackTrace()
    }
}
