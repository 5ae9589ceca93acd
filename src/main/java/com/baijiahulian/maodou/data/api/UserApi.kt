/*
 * Retrofit endpoints for a user's account: three login routes, SMS code sending, phone binding in
 * two versions, profile edits with or without a file part, device info reporting, experience
 * clicks and rights, a level list and a WeChat ticket. Each login route sends a thirdsrc integer
 * and decodes the same LoginResponse. Form POSTs put their arguments in the body and GETs put them
 * in the query string, and every call returns an RxJava Observable.
 */
package com.baijiahulian.maodou.data.api

import com.ixtavan.ei.common.http.BaseResponse
import com.ixtavan.ei.user.LoginResponse
import com.ixtavan.ei.user.UserEditResponse
import com.baijiahulian.maodou.data.vo.BindPhoneResponse
import com.baijiahulian.maodou.data.vo.WeiXinTicket
import com.baijiahulian.maodou.level.model.vo.FetchUserLevelResponse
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

interface UserApi {

    /**
     * Takes no arguments, so the request carries no query string.
     */
    @GET("/api/feihua/v1/user/fetchUserLevelList")
    fun fetchUserLevelList()
            : Observable<FetchUserLevelResponse>


    /**
     * login and loginBySms send no uid: only thirdsrc, together with either a shanyanToken or a
     * phone and smsCode.
     */
    @FormUrlEncoded
    @POST("/api/feihua/v1/user/login")
    fun login(
        @Field("thirdsrc") thirdSrc: Int,
        @Field("shanyanToken") shanyanToken: String
    ): Observable<LoginResponse>

    @FormUrlEncoded
    @POST("/api/feihua/v1/user/loginBySms")
    fun loginBySms(
        @Field("thirdsrc") thirdSrc: Int,
        @Field("smsCode") smsCode: String,
        @Field("phone") phone: String
    ): Observable<LoginResponse>

    /**
     * Forwards ten profile fields, and the camelCase Kotlin names map to snake_case wire names
     * such as open_id, union_id and avatar_url.
     */
    @FormUrlEncoded
    @POST("/api/feihua/v1/user/thirdLogin")
    fun thirdLogin(
        @Field("thirdsrc") thirdSrc: Int,
        @Field("open_id") openId: String,
        @Field("union_id") unionId: String,
        @Field("nickname") nickname: String,
        @Field("gender") gender: Int,
        @Field("country") country: String,
        @Field("province") province: String,
        @Field("city") city: String,
        @Field("language") language: String,
        @Field("avatar_url") avatarUrl: String
    ): Observable<LoginResponse>

    @GET("/api/feihua/v2/user/exp/click")
    fun clickExp(@Query("uid") uid: String): Observable<BaseResponse<Any>>

    /**
     * source and action are integers sent as query parameters alongside uid.
     */
    @GET("/api/feihua/v2/user/rights/expRightsReceive")
    fun receiveExpRights(
        @Query("uid") uid: String,
        @Query("source") source: Int,
        @Query("action") action: Int
    ): Observable<BaseResponse<Any>>

    /**
     * sendMsgCode sends uid with the phone, while sendLoginMsgCode sends the phone with a
     * validateCode and no uid.
     */
    @FormUrlEncoded
    @POST("/api/feihua/v1/user/sendMsgCode")
    fun sendMsgCode(
        @Field("uid") uid: String,
        @Field("phone") phone: String
    ): Observable<BaseResponse<Any>>

    /**
     * isUpdate is an Int form field, and the reply payload is untyped.
     */
    @FormUrlEncoded
    @POST("/api/feihua/v1/user/bindPhone")
    fun bindPhone(
        @Field("uid") uid: String,
        @Field("phone") phone: String,
        @Field("smsCode") smsCode: String,
        @Field("isUpdate") isUpdate: Int
    ): Observable<BaseResponse<Any>>

    /**
     * editUserInfo and editUserInfoWithFile post to the same path; the second adds one
     * MultipartBody.Part that carries its own part name.
     */
    @POST("/api/feihua/v1/user/editUserInfo")
    @Multipart
    fun editUserInfo(@PartMap map: HashMap<String, RequestBody>): Observable<UserEditResponse>

    @POST("/api/feihua/v1/user/editUserInfo")
    @Multipart
    fun editUserInfoWithFile(
        @PartMap map: HashMap<String, RequestBody>,
        @Part filePart: MultipartBody.Part
    ): Observable<UserEditResponse>

    /**
     * Takes no arguments and unwraps nothing itself: the WeiXinTicket comes inside a BaseResponse.
     */
    @GET("/api/feihua/v1/weixin/apiTicket")
    fun getWeixinTicket(): Observable<BaseResponse<WeiXinTicket>>

    @FormUrlEncoded
    @POST("/api/feihua/v1/user/reportDeviceInfo")
    fun reportDeviceInfo(
        @Field("uid") uid: String,
        @Field("deviceInfo") deviceInfo: String
    ): Observable<BaseResponse<Any>>

    /**
     * v2手机绑定接口
     * 参数
     * uid：uid
     * token：token
     */
    @FormUrlEncoded
    @POST("/api/feihua/v2/user/bindPhone")
    fun bindPhoneV2(
        @Field("uid") uid: String,
        @Field("token") token: String
    ): Observable<BindPhoneResponse>

//获取验证码
    @FormUrlEncoded
    @POST("/api/feihua/v1/user/sendLoginMsgCode")
    fun sendLoginMsgCode(@Field("phone") phone: String, @Field("validateCode") validateCode: String)
            : Observable<BaseResponse<Any>>


}
