/*
 * Retrofit endpoints behind the home screen: the course feed, home info, pop-up dialogs,
 * course-level lists and switching, and click or display reports. Every call carries the user's
 * uid, as a query parameter on GETs and as a form field on POSTs, and returns an RxJava
 * Observable. The report calls decode into BaseResponse<Any>, so their payload is left untyped.
 */
package com.baijiahulian.maodou.data.api

import com.baijiahulian.maodou.data.vo.AddTeacherResponse
import com.baijiahulian.maodou.data.vo.ChangeCourseLevelResponse
import com.baijiahulian.maodou.data.vo.CourseLevelResponse
import com.baijiahulian.maodou.data.vo.DialogInfoResponse
import com.baijiahulian.maodou.data.vo.HomeCourseResponse
import com.baijiahulian.maodou.data.vo.HomeInfoResponse
import com.baijiahulian.maodou.module_network.vo.PayConfigBean
import com.ixtavan.ei.common.http.BaseResponse
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import java.util.HashMap

/**
 * reportPop and reportPopSource both hit the pop/report path with different query sets.
 * reportGuide leaves popId out of the URL when it is null, because Retrofit skips null query
 * values. getHomePop sends its frontType argument under the wire name fromType.
 */
interface HomeApi {

    /**
     * The payload is a map from string keys to PayConfigBean, which Gson decodes into a HashMap.
     */
    @GET("/api/feihua/v1/grayPage/get")
    fun getGrayPage(@Query("uid") uid: String)
            : Observable<BaseResponse<HashMap<String, PayConfigBean>>>

    /**
     * courseLevel is an Int sent as query text. getCourseLevelList and getCourseIntroduction both
     * decode into the same CourseLevelResponse.
     */
    @GET("/api/feihua/v1/course/switchCourseLevel")
    fun switchCourseLevel(@Query("uid") uid: String, @Query("courseLevel") courseLevel: Int)
            : Observable<ChangeCourseLevelResponse>

    //上报弹框
    @GET("/api/feihua/v1/pop/report")
    fun reportPop(
        @Query("uid") uid: String,
        @Query("popId") popId: Int,
        @Query("activityId") activityId: Int
    ): Observable<BaseResponse<Any>>

    //上报新手引导
    @GET("/api/feihua/v1/guide/report")
    fun reportGuide(
        @Query("uid") uid: String,
        @Query("sourceType") sourceType: Int,
        @Query("popId") popId: Int?
    ): Observable<BaseResponse<Any>>

    /**
     * 获取首页课程
     */
    @POST("/api/feihua/v3/course/home")
    @FormUrlEncoded
    fun getHomeCourse(
        @Field("uid") uid: String
    ): Observable<HomeCourseResponse>


    /**
     * 通知点击添加老师
     */
    @GET("/api/feihua/v1/course/addTeacher")
    fun addTeacher(
        @Query("uid") uid: String,
        @Query("fromType") fromType: Int
    ): Observable<AddTeacherResponse>

    /**
     * 获取课程级别列表
     */

    @GET("/api/feihua/v1/course/level/list")
    fun getCourseLevelList(@Query("uid") uid: String): Observable<CourseLevelResponse>


    /**
     * 请求首页弹框
     */
    @FormUrlEncoded
    @POST("/api/feihua/v3/course/homePop")
    fun getHomePop(
        @Field("uid") uid: String,
        @Field("fromType") frontType: Int
    ): Observable<DialogInfoResponse>


    /**
     * 获取课程级别介绍
     */
    @GET("/api/feihua/v2/course/fetchCourseIntroduction")
    fun getCourseIntroduction(@Query("uid") uid: String): Observable<CourseLevelResponse>

    /**
     * 按来源上报弹框
     */
    @GET("/api/feihua/v1/pop/report")
    fun reportPopSource(@Query("uid") uid: String, @Query("sourceType") sourceType: Int)
            : Observable<BaseResponse<Any>>

    /**
     * getHomeInfo and getHomeCourse are separate v3 POSTs that share the single uid field but
     * decode into different response types.
     */
    @FormUrlEncoded
    @POST("/api/feihua/v3/course/homeInfo")
    fun getHomeInfo(
        @Field("uid") uid: String
    ): Observable<HomeInfoResponse>

    /**
     * 红点点击上报
     */
    @FormUrlEncoded
    @POST("/api/feihua/v1/user/cards/redDot/click")
    fun clickRedDot(
        @Field("uid") uid: String
    ): Observable<BaseResponse<Any>>

}
