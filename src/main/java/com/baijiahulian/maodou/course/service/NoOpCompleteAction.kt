/*
 * An RxJava Action with an empty run, passed where completion needs no handling.
 */
package com.baijiahulian.maodou.course.service

private object NoOpCompleteAction : io.reactivex.functions.Action {
    override fun run() {}
}
