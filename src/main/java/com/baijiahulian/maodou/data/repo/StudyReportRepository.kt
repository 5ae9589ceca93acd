/*
 * Contract for study work and reports. It covers polling and listing uploaded works, uploading a
 * work file, teacher videos, and course statuses. It also covers learn, session and study reports,
 * playback info, upload tokens, consume tickets and session results. Network methods return RxJava
 * Observables. reset, pauseUploads, resumeUploads, cancelUploads and clearCache have empty default
 * bodies, so implementations override only the ones they support. getLearnReport and getOpusList
 * emit a BaseResponse envelope rather than a bare payload.
 */
package com.baijiahulian.maodou.data.repo

import com.ixtavan.ei.common.http.BaseResponse
import com.baijiahulian.maodou.data.api.VodResponse
import com.baijiahulian.maodou.data.vo.ConsumeTicketResponse
import com.baijiahulian.maodou.data.vo.CourseStatus
import com.baijiahulian.maodou.data.vo.HasOpus
import com.baijiahulian.maodou.data.vo.LearnReport
import com.baijiahulian.maodou.data.vo.SessionReport
import com.baijiahulian.maodou.data.vo.SessionResult
import com.baijiahulian.maodou.data.vo.StudyReportModel
import com.baijiahulian.maodou.data.vo.Upload
import com.baijiahulian.maodou.data.vo.UploadGetOpusResult
import com.baijiahulian.maodou.data.vo.UploadOpusLoopResult
import com.baijiahulian.maodou.data.vo.UploadOpusResult
import com.baijiahulian.maodou.data.vo.fetchTeacherVideo
import io.reactivex.Observable
import java.io.File
import java.util.HashMap

interface StudyReportRepository {
    /**
     * 轮询作品上传结果
     */
    fun pollUploadOpus(uid: String): Observable<UploadOpusLoopResult>

    /**
     * 获取上传的作品
     */
    fun getUploadOpus(uid: String, page: Int, size: Int, flag: Int): Observable<UploadGetOpusResult>
    /**
     * 获取老师视频
     */
    fun getTeacherVideo(uid: String,timestamp: Int): Observable<fetchTeacherVideo>

    /**
     * 是否有作品
     */
    fun hasOpus(uid: String, page: Int, flag: Int): Observable<HasOpus>

    /**
     * 上传作品
     */
    fun uploadOpus(
        uid: String,
        opusId: Int,
        loopTime: Int,
        rtime: Int,
        flag: Int,
        file: File,
        uploadId: String,
        records: String
    ): Observable<UploadOpusResult>

    /**
     * Default no-op. Calling any of these on an implementation that does not override them does
     * nothing and raises no error.
     */
    fun reset() {}
    fun pauseUploads() {}

    fun resumeUploads() {}

    fun cancelUploads() {}

    fun submitSession(opusId: Int, review: String): Observable<Any>

    /**
     * The star projection hides the payload type, so callers must check or cast the data
     * themselves.
     */
    fun getOpusList(uid: String): Observable<BaseResponse<*>>

    /**
     * 获取课程状态
     */
    fun getCourseStatuses(uid: String, type: Int): Observable<HashMap<String, CourseStatus>>

    /**
     * 获取学习报告
     */
    fun getLearnReport(type: Int, uid: String): Observable<BaseResponse<LearnReport>>

    /**
     * 获取课次报告
     */
    fun getSessionReport(
        sessionId: Int,
        uid: String,
        flag: Int,
        unit: Int,
        content: Int,
        percent: String,
        coachapraise: String,
        comments: String,
        excellent: Int,
        time: Long
    ): Observable<SessionReport>

    fun sendEvent(id: Int): Observable<Any>

    /**
     * 获取课程回放
     */
    fun getVodInfo(vodId: String): Observable<VodResponse>

    /**
     * 获取学习报告
     */
    fun getStudyReport(flag: Int, uid: String): Observable<StudyReportModel>
    /**
     * Default no-op like the upload-control methods above.
     */
    fun clearCache(){}
    fun getUploadToken(token: String): Observable<String>
    fun getConsumeTicket(uid:String):Observable<ConsumeTicketResponse>

    /**
     * uploadFile, submitRecord and getSessionResult each take a token string rather than a uid,
     * unlike most methods here.
     */
    fun uploadFile(token: String, file: File): Observable<Upload>

    fun submitRecord(loopTime: Int, token: String): Observable<Any>

    fun getSessionResult(id: Int, recordId: Int, token: String): Observable<SessionResult>

}
