/*
 * Handles errors from the achievement report stream by printing their stack traces.
 */
package com.baijiahulian.maodou.dialog

import io.reactivex.functions.Consumer

object AchievementErrorConsumer: Consumer<Any> {
    override fun accept(t: Any) {
        logError(t as Throwable)
    }

    fun logError(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
