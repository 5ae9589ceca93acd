/*
 * Wraps a ReciteRepository for speech evaluation, recording control and recite uploads, adding the
 * logged-in uid to the network calls. The recording controls map onto differently named repository
 * calls: start runs stopSpeech, stop runs pauseSpeech and cancel runs resumeSpeech.
 */
package com.baijiahulian.maodou.learntools.viewmodel

import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.lib.speech.config.SpeechConfig
import com.ixtavan.lib.speech.listener.EvaluationListener
import com.baijiahulian.maodou.learntools.model.PictureReciteResult
import com.baijiahulian.maodou.learntools.repo.ReciteRepository
import io.reactivex.Observable
import java.io.File

class LearningViewModel(private val repo: ReciteRepository) : BaseViewModel() {

    fun evaluateSpeech(content: String, params: SpeechConfig, listener: EvaluationListener) =
        repo.startSpeech(content, params, listener)

    fun startRecording() {
        repo.stopSpeech()
    }

    fun stopRecording() {
        repo.pauseSpeech()
    }

    fun cancelRecording() {
        repo.resumeSpeech()
    }

    /**
     * The uid is read from AuthManager at each call, so it belongs to whoever is logged in at that
     * moment.
     */
    fun fetchReciteResult(reciteId: Int): Observable<PictureReciteResult> =
        repo.pictureRecite(AuthManager.instance.uid, reciteId)

    fun submitSession(sessionId: String, picBookId: String): Observable<Any> =
        repo.reportPictureRead(AuthManager.instance.uid, sessionId, picBookId)

    /**
     * Counts, score and process are passed through as strings unchanged, with the uid placed
     * first.
     */
    fun uploadOpus(
        opusType: Int, opusId: Int, file: File,
        opusDesc: String, wrongCnt: String, hintCnt: String, score: String, process: String, requestId: String
    ): Observable<PictureReciteResult> =
        repo.uploadWonderfulWork(
            AuthManager.instance.uid,
            opusType,
            opusId,
            file,
            opusDesc,
            wrongCnt,
            hintCnt,
            score,
            process,
            requestId
        )
}
