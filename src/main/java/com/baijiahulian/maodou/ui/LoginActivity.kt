/*
 * WeChat login screen with two routes to a login code. The first is a QR code fetched through the
 * diff-device OAuth object; it starts in onCreate and can be restarted from the timeout tip. The
 * second is an app-to-app SendAuth request sent when the WeChat button is pressed. Codes from
 * OAuth and from WXLoginEvent on EventBus both go to loginWithCode. It exchanges the code through
 * LoginViewModel, then routes the user by phone, first-login flag, user tag and nickname. The
 * activity stays registered on EventBus from onCreate to onDestroy, and onDestroy also detaches
 * the OAuth session.
 */
package com.baijiahulian.maodou.ui

import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.AnalyticsTracker
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.mvvm.MvvmActivity
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.common.utils.showToast
import com.ixtavan.ei.config.ConfigCache
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.login.LoginSuccessEvent
import com.baijiahulian.maodou.ui.widgets.FontTextView
import com.baijiahulian.maodou.utils.ViewModelFactory
import com.baijiahulian.maodou.viewmodel.LoginViewModel
import com.valdenix.maodou.poetry.PoetryResources.ViewIds
import com.valdenix.maodou.poetry.R
import com.growingio.android.sdk.collection.GrowingIO
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth
import com.tencent.mm.opensdk.diffdev.OAuthErrCode
import com.tencent.mm.opensdk.diffdev.OAuthListener
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class LoginActivity : MvvmActivity<LoginViewModel>(), View.OnClickListener {
    lateinit var oauth: IDiffDevOAuth
    /**
     * True from the start of a QR-code auth until onAuthFinish fires. While it is set, taps on the
     * timeout tip are ignored, so no second session is started.
     */
    private var authInProgress = false
    /**
     * Time the latest QR code arrived. It starts at Long.MAX_VALUE, so the elapsed-time check in
     * onAuthFinish is negative and the tip stays hidden until a code has arrived.
     */
    private var lastQrcodeTime = Long.MAX_VALUE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        oauth = DiffDevOAuthFactory.getDiffDevOAuth()
        initLogin()
        initListeners()
        EventBus.getDefault().register(this)
        LoganUtils.instance.logDebug("LoginActivity", "onCreate:")

    }


    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return ViewModelFactory.createLoginViewModelFactory()
    }

    override fun onStop() {
        super.onStop()
        LoganUtils.instance.logDebug("LoginActivity", "onStop")
    }

    override fun onDestroy() {
        super.onDestroy()
        LoganUtils.instance.logDebug("LoginActivity", "onDestroy")
        // Unregistering pairs with the register in onCreate, and detach ends the QR-code session
        // started through oauth.
        EventBus.getDefault().unregister(this)
        oauth.detach()
    }

    @Subscribe
    fun onWXLogin(event: TermsActivity.WXLoginEvent) {
        loginWithCode(event.code)
    }



    @Subscribe
    fun bindSuccess(event: LoginSuccessEvent) {
        finish()
    }
    /**
     * An empty cached nickname sends the user to a profile flow. The flow is new when
     * userInfo2.useNewLogin is set and old otherwise, including when userInfo2 is null. A filled
     * nickname goes to /home/main.
     */
    private fun navigateAfterLogin() {
        LoganUtils.instance.logDebug("LoginActivity", ConfigCache.instance.getNickName())

        if (TextUtils.isEmpty(ConfigCache.instance.getNickName())) {
            LoganUtils.instance.logDebug("LoginActivity", "用户资料未填写")

            if (AuthManager.instance.userInfo2 != null && AuthManager.instance.userInfo2!!.useNewLogin) {
                LoganUtils.instance.logDebug("LoginActivity", "使用新的注册流程")
                ARouter.getInstance().build("/ui/FillBabyInfoActivity").navigation(this)
            } else {
                LoganUtils.instance.logDebug("LoginActivity", "使用旧的注册流程")
                ARouter.getInstance().build("/ui/SelectLevelActivity").navigation(this)
            }
        } else {
            LoganUtils.instance.logDebug("LoginActivity", "用户资料已填写 ${ConfigCache.instance.privateProtocol}")
            ARouter.getInstance().build("/home/main").navigation(this)
        }

    }

    private fun loginWithCode(code: String) {
        // ioToMain runs the request off the main thread and delivers on main; the disposable is
        // added to mDisposable.
        val disposable = mViewModel.loginWithWeChatCode(code)
                .ioToMain()
                .subscribe({ loginInfo ->
                    runOnUiThread {
                        val growingIO = GrowingIO.getInstance()
                        growingIO.setUserId(loginInfo.userInfo.userId)
                        if (AuthManager.instance.userInfo2 != null) {
                            // Copies the phone from the response onto the cached user so later
                            // checks see it.
                            AuthManager.instance.userInfo2!!.phone = loginInfo.userInfo.phone
                        }
                        // With a phone, navigate and close. Without one, first-time users and
                        // users whose cached userTag is 1 open LoginTransferActivity, and the rest
                        // go through navigateAfterLogin. Example: no phone, firstLogin 0, userTag
                        // 1 opens it with is_first false.
                        if (hasPhoneNumber(loginInfo.userInfo)) {
                            navigateAfterLogin()
                            finish()
                        } else {
                            if (loginInfo.userInfo.firstLogin == 1) {
                                openLoginTransfer(loginInfo.userInfo.firstLogin == 1)
                            } else if (ConfigCache.instance.userTag==1){
                                openLoginTransfer(loginInfo.userInfo.firstLogin == 1)
                            } else {
                                navigateAfterLogin()
                            }
                        }
                        if (loginInfo.userInfo.firstLogin == 1) {
                            AnalyticsTracker.trackEvent("login_success", "")
                        }
                        // Posted after every successful exchange, whichever branch ran.
                        EventBus.getDefault().post(TermsActivity.LoginFinishedEvent())
                    }
                }) { throwable ->
                    showToast("${throwable.message}")
                    // Any failure shows its message as a toast, then closes the screen.
                    throwable.printStackTrace()
                    finish()
                }
        disposable.addTo(mDisposable)
    }

    private fun openLoginTransfer(isFirst: Boolean) {
        ARouter.getInstance().build("/ui/LoginTransferActivity").withBoolean("is_first", isFirst).navigation(this)
    }

    private fun initLogin() {
        startWeChatAuth()
    }

    private fun initListeners() {
        val timeoutTipTV = findViewById<FontTextView>(ViewIds.timeoutTip)
        timeoutTipTV.setOnClickListenerWithoutEffect {
            // Ignores taps while a QR session is running; otherwise it detaches the old session
            // before starting a new one.
            if (authInProgress) {
                return@setOnClickListenerWithoutEffect
            }
            oauth.detach()
            startWeChatAuth()
        }

        val loginBackIV = findViewById<ImageView>(ViewIds.loginBack)
        loginBackIV.setOnClickListenerWithEffect(this)

        val loginBtn = findViewById<FontTextView>(ViewIds.wxLoginBtn)
        loginBtn.setOnClickListenerWithEffect(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.loginBack -> {
                finish()
            }
            R.id.wxLoginBtn -> {
                sendWeChatAuthRequest(MainApplication.wxApi)
            }
        }
    }

    private fun hasPhoneNumber(info: UserInfo): Boolean {
        return !TextUtils.isEmpty(info.phone)
    }

    private fun sendWeChatAuthRequest(iwxapi: IWXAPI) {
        // Without WeChat installed, only a toast is shown and no request is sent.
        if (!iwxapi.isWXAppInstalled) {
            showToast(R.string.no_weixin)
            return
        }
        val req = SendAuth.Req()
        // snsapi_userinfo asks for user-info scope; state is a fixed value sent with the request.
        req.scope = "snsapi_userinfo"
        req.state = "flaying_petals"
        iwxapi.sendReq(req)
    }

    private fun startWeChatAuth() {
        // Set before the request so timeout-tip taps in the meantime are ignored.
        authInProgress = true
        val listener = object : OAuthListener {
            override fun onAuthFinish(errCode: OAuthErrCode?, authCode: String?) {
                authInProgress = false
                var tips = ""

                // tips feeds only the debug log; a null or unlisted code leaves it empty.
                if (errCode != null) {
                    tips = when (errCode) {
                        OAuthErrCode.WechatAuth_Err_OK -> "登录成功,code=$errCode"
                        OAuthErrCode.WechatAuth_Err_NormalErr -> "登录失败,一般错误"
                        OAuthErrCode.WechatAuth_Err_NetworkErr -> "登录失败,网络错误"
                        OAuthErrCode.WechatAuth_Err_JsonDecodeErr -> "json解码失败"
                        OAuthErrCode.WechatAuth_Err_Cancel -> "用户取消"
                        OAuthErrCode.WechatAuth_Err_Timeout -> "登录失败，超时错误"
                        else -> ""
                    }
                }
                // Only the OK code continues to login, and only with a non-null authCode.
                if (errCode == OAuthErrCode.WechatAuth_Err_OK) {
                    authCode?.let { loginWithCode(it) }
                } else if (errCode == OAuthErrCode.WechatAuth_Err_Timeout) {
                    // The retry tip shows only if more than 60,000 ms passed since the last QR
                    // code. Example: QR code at t=0 and timeout at 61 s shows it; a timeout at 50
                    // s leaves it hidden.
                    if (System.currentTimeMillis()-lastQrcodeTime>60*1000){
                        findViewById<FontTextView>(ViewIds.timeoutTip).visibility = View.VISIBLE
                    }
                }
                LoganUtils.instance.logDebug("77777", "Tips:$tips,$authCode")
            }

            override fun onAuthGotQrcode(qrcodeImgPath: String?, imgBuf: ByteArray?) {
                // A fresh QR code hides the retry tip and restarts the 60-second clock.
                findViewById<FontTextView>(ViewIds.timeoutTip).visibility = View.GONE

                BitmapFactory.decodeByteArray(imgBuf!!, 0, imgBuf.size)
                LoganUtils.instance.logDebug("77777", "获取二维码:" + qrcodeImgPath + "\n")
                lastQrcodeTime = System.currentTimeMillis()
            }

            override fun onQrcodeScanned() {
                LoganUtils.instance.logDebug("77777", "onQrcodeScanned")
            }
        }
        // Passes oauth and the listener to the view model; the callbacks above report the outcome.
        mViewModel.requestWeChatAuth(oauth, listener)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    companion object

}
