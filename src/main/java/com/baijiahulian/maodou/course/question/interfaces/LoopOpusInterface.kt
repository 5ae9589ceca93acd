/*
 * Callback for QuestionListener.loopOpus: success with a status and a go-next flag, or failure.
 */
package com.baijiahulian.maodou.course.question.interfaces

interface LoopOpusInterface {

    fun onSuccess(status: Int, gotoNext: Boolean)

    fun onFailed()
}
