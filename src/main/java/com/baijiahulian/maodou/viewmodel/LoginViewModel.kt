/*
 * Wraps the login and account calls of LoginRepository for the screens, returning RxJava
 * Observables that the caller subscribes to. WeChat login chains three requests (a token from the
 * code, the WeChat profile, then the app's own login), and on success it copies the returned user
 * data into AuthManager, ConfigCache and CourseInfoManager. WeChat authorization first fetches a
 * ticket, signs it and hands it to the IDiffDevOAuth SDK, which reports back through the listener.
 * The remaining methods pass phone, SMS, one-key and account requests straight through.
 */
package com.baijiahulian.maodou.viewmodel

import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.http.BaseResponse
import com.ixtavan.ei.common.http.HttpUtils
import com.ixtavan.ei.common.http.ResultTransformer
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.config.ConfigCache
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.LoginInfo
import com.ixtavan.ei.user.LoginResponse
import com.baijiahulian.maodou.data.repo.LoginRepository
import com.baijiahulian.maodou.data.vo.BindPhoneResponse
import com.baijiahulian.maodou.data.vo.WeiXinTicket
import com.baijiahulian.maodou.ui.manager.CourseInfoManager
import com.valdenix.maodou.poetry.wxapi.WxConfig
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth
import com.tencent.mm.opensdk.diffdev.OAuthListener
import io.reactivex.Observable
import java.util.Random

/**
 * Where a repository method returns null, the fallback Observable.create {} emits nothing and
 * never completes or errors, so the subscriber's callbacks never run.
 */
class LoginViewModel(private val loginRepo: LoginRepository) : BaseViewModel() {

    /*
    * 通过微信登录
    * 1. 依据code获取wx的token，同时存token到缓存，请求wx的用户信息
    * 2. 用wx用户信息调用自己后台获取注册信息
    * */
    fun loginWithWeChatCode(code: String): Observable<LoginInfo> {
        //step1: getToken
        return loginRepo.getWXToken(WxConfig.appId, WxConfig.appSecret, code, "authorization_code")
                .doOnNext {
                    // cache token
                    AuthManager.instance.setWxTokenModel = it
                    LoganUtils.logDebug("7777777", it.toString())
                }
                //step2: get wx-userInfo
                .flatMap {
                    // The cached token's accessToken and openId select the profile to fetch;
                    // because the steps are joined by flatMap, a failure in any request skips the
                    // later steps and reaches the subscriber's onError.
                    loginRepo.getWXUserInfo(it.accessToken, it.openId)
                }
                // step3: bind data with wx
                .flatMap { model ->
                    loginRepo.loginWithWeiXin(model.openid,
                            model.unionid,
                            model.nickname,
                            0,
                            model.country,
                            model.province,
                            model.city,
                            "777",
                            model.headimgurl)
                }.doOnNext {
                    // cache userInfo-token
                    AuthManager.instance.setUserInfo = it.userInfo
                    // This doOnNext runs on each login response before the subscriber's onNext, so
                    // every cache is filled by the time the caller reacts; if any earlier step
                    // fails, nothing here is written.
                    AuthManager.instance.setShowLevel = it.isShowLevel
                    /**
                     * 更新userTag
                     */
                    LoganUtils.logDebug("LoginViewModel", "userTag 之前本地保存值：" + ConfigCache.instance.userTag)
                    ConfigCache.instance.userTag = it.userInfo.userTag
                    LoganUtils.logDebug("LoginViewModel", "userTag 接口返回值：" + it.userInfo.userTag)
                    /**
                     * 更新userLeve
                     */
                    CourseInfoManager.instance.userLevel = it.userInfo.userLevel
                    /**
                     * 更新 whether_phone
                     */
                    LoganUtils.logDebug("LoginViewModel", "whether_phone 接口返回值：" + it.userInfo.stgy.whether_phone)
                    ConfigCache.instance.whetherPhone = it.userInfo.stgy.whether_phone
                    /**
                     * 更新 firstLogin
                     */
                    LoganUtils.logDebug("LoginViewModel", "firstLogin 接口返回值：" + it.userInfo.firstLogin)
                    // The cache names differ from the response names: firstLogin is stored as
                    // pendingState, and stgy.stagy as extraText.
                    ConfigCache.instance.pendingState = it.userInfo.firstLogin
                    /**
                     * 更新 stagy
                     */
                    LoganUtils.logDebug("LoginViewModel", "stagy 接口返回值：" + it.userInfo.stgy.stagy)
                    ConfigCache.instance.extraText = it.userInfo.stgy.stagy
                    /**
                     * 更新 nickName
                     */
                    LoganUtils.logDebug("LoginViewModel", "nickName 接口返回值：" + it.userInfo.nickName)
                    ConfigCache.instance.setNickName(it.userInfo.nickName)
                }
    }

    /*
    * 请求微信授权，获取用户信息
    * 1. 获取ticket
    * 2. 获取用户授权
    * */
    fun requestWeChatAuth(oauth: IDiffDevOAuth, listener: OAuthListener) {
        LoganUtils.logDebug("LoginViewModel", "getTokenFromNet")
        //step1: get-ticket
        LoganUtils.logDebug("LoginViewModel", "请求ticket")
        LoganUtils.logDebug("LoginViewModel", "WXConstants.APP_ID:${WxConfig.appId}")
        // Nothing is returned, and the authorization result reaches the caller only through the
        // listener; a failed ticket fetch is only logged, so the listener is not called in that
        // case.
        fetchWeiXinTicket().ioToMain()
                //step2: authorize
                .map {
                    LoganUtils.logDebug("LoginViewModel", "微信ticket:${it.ticket}")
                    // Authorization is started inside map, once for each ticket emitted after
                    // ioToMain.
                    authWithTicket(it.ticket, oauth, listener)
                }
                .subscribe({}, {
                    LoganUtils.logDebug("LoginViewModel", "获取ticket失败:${it.message}")
                })
    }

    /*
    * 通过微信ticket获取授权
    * 1. ticket生成参数签名
    * 2. 调用sdk方法获取授权
    * */
    private fun authWithTicket(ticket: String, auth: IDiffDevOAuth, listener: OAuthListener) {
        //sign-parameters: nonceStr&sdk_ticket&timestamp
        val nonceStr = Random(System.currentTimeMillis()).toString()
        val timeStamp = System.currentTimeMillis().toString()
        // The SHA-1 hex signature covers the parameters in alphabetical key order. For example,
        // "appid=A&noncestr=N&sdk_ticket=T&timestamp=1700000000000" uses a millisecond timestamp.
        // nonceStr and timeStamp are computed once because auth.auth must receive exactly the
        // strings that were signed.
        val signature = HttpUtils.sha1Hex("appid=${WxConfig.appId}" +
                "&noncestr=${nonceStr}" +
                "&sdk_ticket=${ticket}" +
                "&timestamp=${timeStamp}")
        LoganUtils.logDebug("77777", "nonceStr:$nonceStr\ntimeStamp:$timeStamp\nsignature:$signature\n")
        // Requests the snsapi_userinfo scope, and the SDK delivers the outcome to the listener.
        auth.auth(WxConfig.appId, "snsapi_userinfo", nonceStr, timeStamp, signature, listener)
    }

    fun bindPhoneBySms(uid: String, phone: String, smsCode: String, sessionID: Int): Observable<BaseResponse<Any>> {
        return loginRepo.verifyPhoneSms(uid, phone, smsCode, sessionID)
                ?: Observable.create {}
    }

    /*
    * 发送绑定码
    * */
    fun sendSmsCode(uid: String, phone: String): Observable<BaseResponse<Any>> {
        return loginRepo.sendBindSms(uid, phone)
                ?: Observable.create {}
    }

    /*
    * 入学状态申请
    * */
    fun saveUserInfo(info: String): Observable<BaseResponse<Any>> {
        return loginRepo.updateInfo(info)
                ?: Observable.create {}
    }

    /** The phone-info report under the name the one-key login screen uses. */
    fun reportPhoneInfo(info: String): Observable<BaseResponse<Any>> = saveUserInfo(info)

    /*
    * 查看入学状态信息
    * */
    fun claimRights(sessionID: Int, identity: Int): Observable<BaseResponse<Any>> {
        // This method and clickExpBtn use the uid currently held by AuthManager rather than a
        // caller argument.
        return loginRepo.queryStatus(AuthManager.instance.uid, sessionID, identity)
                ?: Observable.create {}
    }

    /*
* 提交账户解绑
* */
    fun clickExpBtn(): Observable<BaseResponse<Any>> {
        return loginRepo.unbindAccount(AuthManager.instance.uid)
                ?: Observable.create<BaseResponse<Any>> {}
    }

    fun fetchWeiXinTicket(): Observable<WeiXinTicket> {
        // ResultTransformer turns the repository response into WeiXinTicket values, and it is
        // applied only when the repository returns a non-null Observable.
        return loginRepo.getWeiXinTicket()?.compose(ResultTransformer())
                ?: Observable.create {}
    }

    fun bindPhone(token: String): Observable<BindPhoneResponse> {
        return loginRepo.bindPhone(AuthManager.instance.uid, token)
                ?: Observable.create {}
    }

    //闪验登录
    fun loginByOneKeyToken(shanyanToken: String): Observable<LoginResponse> {
        return loginRepo.loginWithShanyan(shanyanToken)
                ?: Observable.create {}
    }

    //手机验证码验证
    fun verifyPhoneCode(phone: String, validateCode: String): Observable<BaseResponse<Any>> {
        return loginRepo.checkValidateCode(phone, validateCode)
                ?: Observable.create {}
    }

    //手机验证码登录
    fun loginBySmsCode(smsCode: String, phone: String): Observable<LoginResponse> {
        return loginRepo.loginWithSms(smsCode, phone)
                ?: Observable.create {}
    }

    companion object

}
