/*
 * A no-op RxJava Action, kept as a single shared static instance.
 */
package com.baijiahulian.maodou.course

import io.reactivex.functions.Action

internal class EmptyCompleteAction : Action {

    companion object {
        @JvmStatic
        val instance = EmptyCompleteAction()
    }

    override fun run() {
    }
}
