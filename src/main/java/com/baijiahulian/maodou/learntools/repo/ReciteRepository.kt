/*
 * Contract that combines recite network calls with control of one speech evaluation session.
 */
package com.baijiahulian.maodou.learntools.repo

import com.ixtavan.lib.speech.listener.EvaluationListener
import com.ixtavan.lib.speech.config.SpeechConfig
import com.baijiahulian.maodou.learntools.model.PictureReciteResult

import io.reactivex.Observable

import java.io.File

interface ReciteRepository {
    fun pictureRecite(uid: String, levelId: Int): Observable<PictureReciteResult>

    fun reportPictureRead(uid: String, sessionId: String, picBookId: String): Observable<Any>

    /**
     * The counts and score are passed as strings and sent as form fields alongside the file.
     */
    fun uploadWonderfulWork(uid: String, sessionId: Int, picBookId: Int, file: File, opusDesc: String, wrongCnt: String, hintCnt: String, score: String, process: String, requestId: String): Observable<PictureReciteResult>

    fun stopSpeech()

    /**
     * Starts evaluating content with the given config, and results arrive through listener.
     */
    fun startSpeech(content: String, params: SpeechConfig, listener: EvaluationListener)

    fun pauseSpeech()

    fun resumeSpeech()
}
