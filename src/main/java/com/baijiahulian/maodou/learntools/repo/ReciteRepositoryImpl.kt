/*
 * Singleton that owns the current speech evaluator and the recite network calls. startSpeech
 * replaces any running evaluator, and stop, pause and resume act on whichever evaluator was
 * created last, doing nothing before the first start. Network calls use a lazily built PictureApi.
 * The record and upload replies pass through ResultTransformer, while the read report does not.
 */
package com.baijiahulian.maodou.learntools.repo

import com.ixtavan.ei.common.http.HttpUtils
import com.ixtavan.ei.common.http.ResultTransformer
import com.ixtavan.ei.common.http.RetrofitClient
import com.ixtavan.lib.speech.SpeechSdk
import com.ixtavan.lib.speech.SpeechEvaluator
import com.ixtavan.lib.speech.listener.EvaluationListener
import com.ixtavan.lib.speech.config.SpeechConfig
import com.baijiahulian.maodou.learntools.model.PictureApi
import com.baijiahulian.maodou.learntools.model.PictureReciteResult

import io.reactivex.Observable

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import java.io.File

class ReciteRepositoryImpl : ReciteRepository {

    /**
     * Null until the first startSpeech. stopSpeech keeps the reference, so pause and resume can
     * still reach a stopped evaluator.
     */
    private var speechEngine: SpeechEvaluator? = null

    companion object {
        private val instanceLazy: Lazy<ReciteRepositoryImpl> = lazy { ReciteRepositoryImpl() }

        fun getInstance(): ReciteRepositoryImpl {
            return instanceLazy.value
        }
    }

    override fun startSpeech(content: String, params: SpeechConfig, listener: EvaluationListener) {
        // The previous evaluator is stopped before the field is overwritten, otherwise it would
        // keep running with no reference left to stop it.
        speechEngine?.stopEvaluating()
        speechEngine = SpeechSdk.createEvaluator(params)
        speechEngine?.evaluate(content, 0.0, listener)
    }

    override fun stopSpeech() {
        speechEngine?.stopEvaluating()
    }

    override fun pauseSpeech() {
        speechEngine?.pauseRecording()
    }

    override fun resumeSpeech() {
        speechEngine?.resumeRecording()
    }

    private val picApiLazy: Lazy<PictureApi> = lazy {
        RetrofitClient.instance.createService(PictureApi::class.java)
    }

    private val picApi: PictureApi
        get() = picApiLazy.value

    override fun pictureRecite(uid: String, levelId: Int): Observable<PictureReciteResult> {
        return picApi.getReciteRecord(uid, levelId)
                .compose(ResultTransformer<PictureReciteResult>())
    }

    /**
     * 上报一次阅读
     */
    override fun reportPictureRead(uid: String, sessionId: String, picBookId: String): Observable<Any> {
        // Returned without ResultTransformer, unlike the other requests here.
        return picApi.reportSessionAck(uid, sessionId, picBookId)
    }

    override fun uploadWonderfulWork(uid: String, sessionId: Int, picBookId: Int, file: File, opusDesc: String, wrongCnt: String, hintCnt: String, score: String, process: String, requestId: String): Observable<PictureReciteResult> {
        // The file is sent as a multipart part named file and keeps its own file name.
        val fileRequestBody = RequestBody.create("multipart/form-data".toMediaTypeOrNull(), file)
        val part = MultipartBody.Part.createFormData("file", file.name, fileRequestBody)
        val params = mutableMapOf<String, String>()
        params["uid"] = uid
        params["sessionId"] = sessionId.toString()
        params["picBookId"] = picBookId.toString()
        params["opusDesc"] = opusDesc
        params["wrongCnt"] = wrongCnt
        params["hintCnt"] = hintCnt
        params["score"] = score
        params["process"] = process
        params["requestId"] = requestId
        // Each text field becomes its own part through HttpUtils.createPartMap.
        val partMap = HttpUtils.createPartMap(params)
        return picApi.uploadRecite(partMap, part)
                .compose(ResultTransformer<PictureReciteResult>())
    }
}
