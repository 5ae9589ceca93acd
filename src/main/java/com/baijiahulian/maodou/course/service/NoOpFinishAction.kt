/*
 * An RxJava Action whose run body is empty and has no effect.
 */
package com.baijiahulian.maodou.course.service

private object NoOpFinishAction : io.reactivex.functions.Action {
    override fun run() {}
}
