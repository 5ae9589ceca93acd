/*
 * An RxJava Action that does nothing, shared through one static instance.
 */
package com.baijiahulian.maodou.course

import io.reactivex.functions.Action

internal class EmptyAction : Action {

    companion object {
        @JvmStatic
        val instance = EmptyAction()
    }

    override fun run() {
    }
}
