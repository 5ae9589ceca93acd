/*
 * Contract for sign-in and account binding. It covers SMS code checks and SMS login, login with a
 * token through loginWithShanyan, and phone binding and verification. It also covers device-info
 * updates, status queries, unbinding, and the WeiXin ticket, WX token, WX user-info and login
 * calls. Every method except getWXToken and getWXUserInfo returns a nullable Observable, so
 * callers must deal with null before subscribing.
 */
package com.baijiahulian.maodou.data.repo

import com.ixtavan.ei.common.http.BaseResponse
import com.ixtavan.ei.user.LoginInfo
import com.ixtavan.ei.user.LoginResponse
import com.ixtavan.ei.user.WXTokenModel
import com.baijiahulian.maodou.data.vo.BindPhoneResponse
import com.baijiahulian.maodou.data.vo.WXUserInfo
import com.baijiahulian.maodou.data.vo.WeiXinTicket
import io.reactivex.Observable

interface LoginRepository {
    fun checkValidateCode(
        phone: String,
        validateCode: String
    ): Observable<BaseResponse<Any>>?

    fun loginWithSms(
        smsCode: String,
        phone: String
    ): Observable<LoginResponse>?

    fun bindPhone(
        uid: String,
        token: String
    ): Observable<BindPhoneResponse>?

    fun updateInfo(
        info: String
    ):Observable<BaseResponse<Any>>?

    fun queryStatus(
        shareUid: String,
        experienceId: Int,
        int: Int
    ): Observable<BaseResponse<Any>>?

    fun unbindAccount(
        uid: String
    ):Observable<BaseResponse<Any>>?

    fun loginWithShanyan(
        shanyanToken: String
    ): Observable<LoginResponse>?

    fun sendBindSms(
        uid: String,
        phone: String
    ): Observable<BaseResponse<Any>>?

    fun verifyPhoneSms(
        uid: String,
        phone: String,
        smsCode: String,
        type: Int
    ): Observable<BaseResponse<Any>>?

    fun getWeiXinTicket(): Observable<BaseResponse<WeiXinTicket>>?

    fun getWXToken(
        appid: String,
        secret: String,
        code: String,
        grantType: String
    ): Observable<WXTokenModel>

    /**
     * Parameter names here differ from the implementation's access_token/openid. Kotlin named
     * arguments follow whichever declaration the caller's static type refers to.
     */
    fun getWXUserInfo(
        accessToken: String,
        openId: String
    ): Observable<WXUserInfo>

    /**
     * Named arguments must use County, Privince and imageUrl when called through this interface,
     * but country, province and avatar_url when called through LoginRepositoryImpl.
     */
    fun loginWithWeiXin(
        openId: String,
        unionId: String,
        nickName: String,
        gender: Int,
        County: String,
        Privince: String,
        city: String,
        language: String,
        imageUrl: String
    ): Observable<LoginInfo>?

}
