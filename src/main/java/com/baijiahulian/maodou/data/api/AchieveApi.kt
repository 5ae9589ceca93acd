/*
 * Declares Retrofit endpoints for a user's achievements: two GET calls read the achievement info
 * and the badge list with uid as a query parameter, and one form-encoded POST reports a pop-up
 * click with uid in the request body.
 */
package com.baijiahulian.maodou.data.api

import com.baijiahulian.maodou.data.vo.AchieveBadgeResponse
import com.baijiahulian.maodou.data.vo.AchieveInfoResponse
import com.baijiahulian.maodou.data.vo.AchievementReportResponse
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Each method returns an RxJava Observable of its response type, so callers subscribe to get the
 * decoded reply or the error.
 */
interface AchieveApi {

    /**
     * 成就信息
     */
    @GET("/api/feihua/v1/user/achieve/info")
    fun getAchieveInfo(
        @Query("uid") uid: String
    ): Observable<AchieveInfoResponse>


    /**
     * 成就徽章列表
     */
    @GET("/api/feihua/v1/user/achieve/view")
    fun getAchieveView(
        @Query("uid") uid: String
    ): Observable<AchieveBadgeResponse>


    /**
     * 弹框报告上报
     */

    @POST("/api/feihua/v1/user/achieve/popBox/click")
    @FormUrlEncoded
    fun reportPopBoxClick(
        @Field("uid") uid: String
    ): Observable<AchievementReportResponse>
}
