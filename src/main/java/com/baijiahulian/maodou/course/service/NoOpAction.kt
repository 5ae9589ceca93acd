/*
 * An RxJava Action whose run does nothing, for callers needing one.
 */
package com.baijiahulian.maodou.course.service

private object NoOpAction : io.reactivex.functions.Action {
    override fun run() {}
}
