/*
 * Declares callbacks to start speech evaluation for a quiz item and word, and to stop it.
 */
package com.baijiahulian.maodou.course.question.view.cocos

interface ILanteLorCocosSpeechListener {

    fun startAudioEvaluating(
        option: Int,
        subQuizIndex: Int,
        subQuizText: String,
        wordId: Int,
        evalMode: Int,
        callback: () -> Unit
    )

    fun stopAudioEvaluate()
}
