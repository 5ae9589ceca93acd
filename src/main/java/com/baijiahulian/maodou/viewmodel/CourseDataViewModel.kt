/*
 * Gives report and upload screens pass-through calls into StudyReportRepository: video info,
 * session and learn reports, session results, opus checks, uploads, polling and lookups, and study
 * reports. Every method returns the repository's Observable without adding operators, so
 * threading, retries and error handling are left to the repository and the subscriber. Most
 * methods take the user id as a parameter, but getOpusResult and getStudyReport read
 * AuthManager.instance.uid at call time. The class is open and extends BaseCameraViewModel, so
 * subclasses get these calls as well as the camera base.
 */
package com.baijiahulian.maodou.viewmodel

import com.ixtavan.ei.common.http.BaseResponse
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.camera.viewmodel.BaseCameraViewModel
import com.baijiahulian.maodou.data.api.VodResponse
import com.baijiahulian.maodou.data.repo.StudyReportRepository
import com.baijiahulian.maodou.data.vo.HasOpus
import com.baijiahulian.maodou.data.vo.LearnReport
import com.baijiahulian.maodou.data.vo.SessionReport
import com.baijiahulian.maodou.data.vo.SessionResult
import com.baijiahulian.maodou.data.vo.StudyReportModel
import com.baijiahulian.maodou.data.vo.Upload
import com.baijiahulian.maodou.data.vo.UploadGetOpusResult
import com.baijiahulian.maodou.data.vo.UploadOpusLoopResult
import com.baijiahulian.maodou.data.vo.UploadOpusResult

import io.reactivex.Observable

import java.io.File

open class CourseDataViewModel(private val courseDataRepo: StudyReportRepository) : BaseCameraViewModel() {

    /**
     * Passes the video id straight through; nothing is validated or cached here.
     */
    fun getVodInfo(aliVideoId: String): Observable<VodResponse> {
        return courseDataRepo.getVodInfo(aliVideoId)

    }

    /**
     * All ten arguments are forwarded in the same order, so a change to the repository's signature
     * must be mirrored here and in every caller.
     */
    fun getSessionReport(
        courseId: Int,
        uid: String,
        pageIndex: Int,
        level: Int,
        module: Int,
        voiceResult: String,
        voiceUrl: String,
        requestId: String,
        evaluateScore: Int,
        evaluateTime: Long
    ): Observable<SessionReport> {
        return courseDataRepo.getSessionReport(
            courseId,
            uid,
            pageIndex,
            level,
            module,
            voiceResult,
            voiceUrl,
            requestId,
            evaluateScore,
            evaluateTime
        )
    }

    /**
     * Forwards to the repository's getSessionResult, under a shorter name.
     */
    fun result(courseId: Int, sessionId: Int, uid: String): Observable<SessionResult> {
        return courseDataRepo.getSessionResult(courseId, sessionId, uid)
    }
    fun getLearnReport(courseId: Int, uid: String): Observable<BaseResponse<LearnReport>>{
        return courseDataRepo.getLearnReport(courseId, uid)
    }

    /** The learn report under the name the native report screen uses. */
    fun learnReport(courseId: Int, uid: String) = getLearnReport(courseId, uid)

    /**
     * Obtains the coupon for uid (through the repository's getOpusList).
     */
    fun coupon(uid: String): Observable<BaseResponse<*>> {
        // The body type is a star projection, so callers must cast the payload themselves.
        return courseDataRepo.getOpusList(uid)
    }

    /**
     * Forwards to the repository's hasOpus with uid, courseId and sessionId in that order.
     */
    fun checkHasOpus(uid: String, courseId: Int, sessionId: Int): Observable<HasOpus> {
        return courseDataRepo.hasOpus(uid, courseId, sessionId)
    }

    /**
     * The file is handed over as it is; this layer neither checks that it exists nor deletes it
     * afterwards.
     */
    fun uploadOpus(
        uid: String,
        courseId: Int,
        sessionId: Int,
        pageIndex: Int,
        level: Int,
        file: File,
        fileDuration: String,
        evaluateRequestId: String
    ): Observable<UploadOpusResult> {
        return courseDataRepo.uploadOpus(uid, courseId, sessionId, pageIndex, level, file, fileDuration, evaluateRequestId)
    }

    /**
     * dir is forwarded unchanged; it is not combined here with the upload dir held in ConfigCache.
     */
    fun uploadFile(dir: String, file: File): Observable<Upload> {
        return courseDataRepo.uploadFile(dir, file)
    }

    /**
     * Delegates one call to pollUploadOpus with the request id; any repetition is left to the
     * repository or the caller.
     */
    fun getOpusLoopResult(requestId: String): Observable<UploadOpusLoopResult> {
        return courseDataRepo.pollUploadOpus(requestId)
    }

    /**
     * The result comes from the repository's getUploadToken for this URL.
     */
    fun resolveFileUrl(fileUrl: String): Observable<String> {
        return courseDataRepo.getUploadToken(fileUrl)
    }
    /**
     * Unlike uploadOpus, the uid here is not passed in but read from AuthManager at call time.
     */
    fun getOpusResult(courseId: Int, sessionId: Int, pageIndex: Int): Observable<UploadGetOpusResult> {
        return courseDataRepo.getUploadOpus(AuthManager.instance.uid, courseId, sessionId, pageIndex)
    }

    /**
     * The result is typed Any, so any payload must be cast by the caller.
     */
    fun submitOpusFile(courseId: Int, fileUrl: String): Observable<Any> {
        return courseDataRepo.submitRecord(courseId, fileUrl)
    }

    /**
     * The uid is read from AuthManager at call time.
     */
    fun getStudyReport(courseId: Int): Observable<StudyReportModel> {
        return courseDataRepo.getStudyReport(courseId, AuthManager.instance.uid)
    }
}
