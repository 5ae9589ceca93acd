/*
 * Implements the login contract as a lazily created singleton that forwards each call to one of
 * two Retrofit services. The UserApi service is built eagerly with the instance. The WeixinApi
 * service is built only on the first getWXToken or getWXUserInfo call. Every UserApi call runs
 * checkInit first and reaches the service through a safe call. Only loginWithWeiXin adds
 * ResultTransformer; the rest emit the service's raw response types.
 */
package com.baijiahulian.maodou.data.repo

import com.ixtavan.ei.common.http.ResultTransformer
import com.ixtavan.ei.common.http.RetrofitClient
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.LoginInfo
import com.ixtavan.ei.user.LoginResponse
import com.ixtavan.ei.user.WXTokenModel
import com.ixtavan.ei.common.http.BaseResponse
import com.baijiahulian.maodou.data.api.UserApi
import com.baijiahulian.maodou.data.api.WeixinApi
import com.baijiahulian.maodou.data.vo.BindPhoneResponse
import com.baijiahulian.maodou.data.vo.WXUserInfo
import com.baijiahulian.maodou.data.vo.WeiXinTicket
import io.reactivex.Observable

class LoginRepositoryImpl : LoginRepository {

    /**
     * Callers obtain the shared instance here. The default synchronized lazy builds it once, on
     * first access.
     */
    companion object {
        fun getInstance(): LoginRepository {
            return lazyInstance
        }


        private val lazyInstance by lazy {
            LoginRepositoryImpl()
        }
    }

    /**
     * Built together with the instance; every method except getWXToken and getWXUserInfo goes
     * through it.
     */
    private var api = RetrofitClient.instance.createService(UserApi::class.java)
    /**
     * Deferred so the WeixinApi service is never created unless a WX lookup is made; getApiService
     * reads it.
     */
    private val apiServiceLazy =
        lazy { RetrofitClient.instance.createService(WeixinApi::class.java) }
    override fun getWXToken(
        appid: String,
        secret: String,
        code: String,
        grant_type: String
    ): Observable<WXTokenModel> {
        // Passes grant_type through unchanged and returns the raw WXTokenModel with no
        // ResultTransformer.
        return getApiService().getWxAccessToken(appid, secret, code, grant_type)
    }

    override fun getWXUserInfo(access_token: String, openid: String): Observable<WXUserInfo> {
        return getApiService().getWxUserInfo(access_token, openid)
    }

    override fun loginWithWeiXin(
        open_id: String,
        union_id: String,
        nickname: String,
        gender: Int,
        country: String,
        province: String,
        city: String,
        language: String,
        avatar_url: String
    ): Observable<LoginInfo>? {
        LoganUtils.logDebug("login_aaa", "login: ")
        checkInit()
        // A fixed 2 is sent ahead of the user fields. The result is composed with
        // ResultTransformer, the only call in this class that does so.
        return api?.thirdLogin(
            2,
            open_id,
            union_id,
            nickname,
            gender,
            country,
            province,
            city,
            language,
            avatar_url
        )?.compose(ResultTransformer())
    }

    override fun verifyPhoneSms(
        uid: String,
        phone: String,
        smsCode: String,
        type: Int
    ): Observable<BaseResponse<Any>>? {
        checkInit()
        // verifyPhoneSms maps onto the service's bindPhone, passing uid, phone, smsCode and type
        // in the same order.
        return api?.bindPhone(uid, phone, smsCode, type)
    }

    override fun sendBindSms(uid: String, phone: String): Observable<BaseResponse<Any>>? {
        checkInit()
        return api?.sendMsgCode(uid, phone)
    }

    override fun updateInfo(info: String): Observable<BaseResponse<Any>>? {
        checkInit()
        // The uid is read from AuthManager when this is called; the caller supplies only info.
        return api?.reportDeviceInfo(AuthManager.instance.uid, info)
    }

    override fun queryStatus(uid: String, experienceId: Int, int: Int): Observable<BaseResponse<Any>>? {
        checkInit()
        // queryStatus forwards to receiveExpRights with its three arguments in the same order.
        return api?.receiveExpRights(uid, experienceId, int)
    }

    override fun unbindAccount(uid: String): Observable<BaseResponse<Any>>? {
        checkInit()
        // unbindAccount forwards the uid to clickExp.
        return api?.clickExp(uid)
    }

    override fun getWeiXinTicket(): Observable<BaseResponse<WeiXinTicket>>? {
        checkInit()
        return api?.getWeixinTicket()
    }

    override fun bindPhone(uid: String, token: String): Observable<BindPhoneResponse>? {
        checkInit()
        // bindPhone maps onto bindPhoneV2, not onto the service's bindPhone.
        return api?.bindPhoneV2(uid, token)
    }

    override fun loginWithShanyan(shanyanToken: String): Observable<LoginResponse>? {
        checkInit()
        // Sends the fixed value 1 before the token; loginWithSms sends the same leading value.
        return api?.login(1, shanyanToken)
    }

    override fun loginWithSms(smsCode: String, phone: String): Observable<LoginResponse>? {
        checkInit()
        // The service receives 1, then smsCode, then phone, matching this method's own parameter
        // order.
        return api?.loginBySms(1, smsCode, phone)
    }

    override fun checkValidateCode(phone: String, validateCode: String): Observable<BaseResponse<Any>>? {
        checkInit()
        // checkValidateCode forwards to sendLoginMsgCode with phone first, then validateCode.
        return api?.sendLoginMsgCode(phone, validateCode)
    }


    /**
     * Reading value triggers creation on first use; later calls return the same service.
     */
    private fun getApiService(): WeixinApi {
        return apiServiceLazy.value
    }

    private fun checkInit() {

    }

}
