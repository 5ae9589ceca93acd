/*
 * Retrofit endpoints for a lesson session and what it produces: session results and reports, learn
 * and study reports, attendance, coupons, and the upload and post steps for a learner's opus.
 * Simple calls send uid, courseId or sessionId as query parameters or form fields. The two
 * multipart uploads take a HashMap of named text parts plus one file part. Each method returns an
 * RxJava Observable of its response, and several reply with BaseResponse<Any>, so their payload
 * stays untyped.
 */
package com.baijiahulian.maodou.data.api

import com.ixtavan.ei.common.http.BaseResponse
import com.baijiahulian.maodou.data.vo.ConsumeTicketResponse
import com.baijiahulian.maodou.data.vo.HasOpusResponse
import com.baijiahulian.maodou.data.vo.LearnReport
import com.baijiahulian.maodou.data.vo.SessionReportResponse
import com.baijiahulian.maodou.data.vo.SessionResultResponse
import com.baijiahulian.maodou.data.vo.StudyReportModel
import com.baijiahulian.maodou.data.vo.UploadGetOpusResult
import com.baijiahulian.maodou.data.vo.UploadOpusLoopResultResponse
import com.baijiahulian.maodou.data.vo.UploadOpusResultResponse
import com.baijiahulian.maodou.data.vo.UploadResponse
import com.baijiahulian.maodou.data.vo.VerifySessionResponse
import com.baijiahulian.maodou.data.vo.fetchTeacherVideoResponse
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query
import java.util.HashMap

/**
 * Several Kotlin parameter names differ from the wire names in the annotations, such as userId
 * sent as uid; only the annotation strings reach the server, so renaming a Kotlin parameter
 * changes nothing on the wire.
 */
interface CourseSessionApi {

    @POST("/api/feihua/v1/course/session/result")
    @FormUrlEncoded
    fun getSessionResult(
        @Field("sessionId") sessionId: Int,
        @Field("sessionTypeId") sessionTypeId: Int,
        @Field("uid") userId: String
    ): Observable<SessionResultResponse>

    @POST("/api/feihua/v2/course/learnReport")
    @FormUrlEncoded
    fun getLearnReport(
        @Field("courseId") courseId: Int,
        @Field("uid") userId: String
    ): Observable<BaseResponse<LearnReport>>

    /**
     * Sends ten form fields per report: stoneCount goes out as stoneVal, questionTypeId as
     * qTypeId, voiceResultText as voiceResult and reportRequestId as requestId, and
     * learnDuration's Long is written as decimal text.
     */
    @POST("/api/feihua/v1/course/session/report")
    @FormUrlEncoded
    fun postSessionReport(
        @Field("sessionId") sessionId: Int,
        @Field("uid") userId: String,
        @Field("questionId") questionId: Int,
        @Field("qTypeId") questionTypeId: Int,
        @Field("stoneVal") stoneCount: Int,
        @Field("voiceResult") voiceResultText: String,
        @Field("voiceUrl") voiceUrl: String,
        @Field("requestId") reportRequestId: String,
        @Field("score") score: Int,
        @Field("learnDuration") learnDuration: Long
    ): Observable<SessionReportResponse>

    @POST("/api/feihua/v1/coupon/obtainCoupon")
    @FormUrlEncoded
    fun obtainCoupon(
        @Field("uid") uid: String
    ): Observable<BaseResponse<Any>>

    /**
     * A GET with uid and courseId in the query string, unlike most session calls here, which are
     * form POSTs.
     */
    @GET("/api/feihua/v1/course/session/verifySession")
    fun verifySession(
        @Query("uid") uid: String,
        @Query("courseId") courseId: Int
    ): Observable<VerifySessionResponse>

    @POST("/api/feihua/v1/user/opus/hasOpus")
    @FormUrlEncoded
    fun hasOpus(
        @Field("uid") uid: String,
        @Field("courseId") courseId: Int,
        @Field("sessionId") sessionId: Int
    ): Observable<HasOpusResponse>

    @POST("/api/feihua/v2/opus/post")
    @FormUrlEncoded
    fun postOpus(
        @Field("uid") uid: String,
        @Field("starVal") starVal: Int,
        @Field("courseId") courseId: Int,
        @Field("sessionId") sessionId: Int
    ): Observable<BaseResponse<UploadGetOpusResult>>

    @POST("/api/feihua/v1/user/opus/upload")
    @Multipart
    fun uploadOpus(
        @PartMap map: HashMap<String, RequestBody>,
        @Part filePart: MultipartBody.Part
    ): Observable<UploadOpusResultResponse>

    /**
     * Addresses the opus by opusId rather than uid, and sends opusAudio as a plain string field.
     */
    @POST("/api/feihua/v2/opus/audio")
    @FormUrlEncoded
    fun postOpusAudio(
        @Field("opusId") opusId: Int,
        @Field("opusAudio") opusAudio: String
    ): Observable<BaseResponse<Any>>

    /**
     * Looks up an opus result by a requestId string passed as a query parameter.
     */
    @GET("/api/feihua/v1/user/opus/loop")
    fun getOpusLoopResult(
        @Query("requestId") requestId: String
    ): Observable<UploadOpusLoopResultResponse>

    @GET("/api/feihua/v1/course/fetchTeacherVideo")
    fun fetchTeacherVideo(
        @Query("uid") uid: String,
        @Query("courseId") courseId: Int
    ): Observable<fetchTeacherVideoResponse>

    /**
     * Has the same multipart shape as uploadOpus, but uses a different path and decodes an
     * UploadResponse.
     */
    @POST("/api/feihua/v1/pub/upload")
    @Multipart
    fun uploadPub(
        @PartMap map: HashMap<String, RequestBody>,
        @Part filePart: MultipartBody.Part
    ): Observable<UploadResponse>

    /**
     * Like postOpusAudio, this attaches a string to an existing opus identified by opusId.
     */
    @POST("/api/feihua/v2/opus/videoMix")
    @FormUrlEncoded
    fun postOpusVideoMix(
        @Field("opusId") opusId: Int,
        @Field("opusVideoMix") opusVideoMix: String
    ): Observable<BaseResponse<Any>>

    @GET("/api/feihua/v1/course/clickCustomize")
    fun clickCustomize(
        @Query("uid") uid: String
    ): Observable<ConsumeTicketResponse>


    /**
     * 获取reportId
     */

    @GET("/api/feihua/v2/course/reportId")
    fun getReportId(
        @Query("courseId") courseId: Int,
        @Query("uid") uid: String
    ): Observable<BaseResponse<StudyReportModel>>

    // 上报考勤
    @FormUrlEncoded
    @POST("/api/feihua/v2/course/attendanceReport")
    fun postAttendanceReport(@Field("courseId") courseId: Int,
                             @Field("uid") userId: String)
            : Observable<BaseResponse<Any>>

}
