/*
 * Callback for QuestionListener.uploadOpus: success carries a request id, otherwise failure.
 */
package com.baijiahulian.maodou.course.question.interfaces

interface UploadOpusInterface {

    fun onSuccess(requestId:String)

    fun onFailed()
}
