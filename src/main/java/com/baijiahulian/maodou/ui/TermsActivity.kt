/*
 * Runs the terms-and-login screen, which offers two WeChat login paths: an in-app authorization
 * request, and a QR code fetched through the diff-device OAuth SDK and shown in a scan dialog. The
 * QR request starts in onCreate, and its bitmap is pushed to the dialog over EventBus while the
 * dialog is visible. Both paths end in doLogin, which exchanges the code through the view model
 * and routes by phone and profile state. Login, refresh and bind events arrive as EventBus
 * subscriptions, so the activity must stay registered between onCreate and onDestroy.
 */
package com.baijiahulian.maodou.ui

import android.app.ActivityManager
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.AnalyticsTracker
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.base.BaseActivity
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.mvvm.MvvmActivity
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.common.utils.showToast
import com.ixtavan.ei.config.ConfigCache
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.LoginInfo
import com.ixtavan.ei.user.UserInfo
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.dialog.BitmapRefreshEvent
import com.baijiahulian.maodou.dialog.RefreshTextVisibilityEvent
import com.baijiahulian.maodou.dialog.WeiXinScanDialogFragment
import com.baijiahulian.maodou.login.BindSuccessEvent
import com.baijiahulian.maodou.ui.widgets.ExitDialog
import com.baijiahulian.maodou.utils.PoemScoreStore
import com.baijiahulian.maodou.utils.ViewModelFactory
import com.baijiahulian.maodou.viewmodel.LoginViewModel
import com.valdenix.maodou.poetry.R
import com.growingio.android.sdk.collection.GrowingIO
import com.meituan.android.walle.WalleChannelReader
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth
import com.tencent.mm.opensdk.diffdev.OAuthErrCode
import com.tencent.mm.opensdk.diffdev.OAuthListener
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import kotlinx.android.synthetic.main.activity_terms.*
import me.jessyan.autosize.AutoSizeCompat
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import kotlin.math.ceil

class TermsActivity : MvvmActivity<LoginViewModel>() {

    /**
     * Assigned in onCreate before startLoginFlow uses it; detached on refresh and on destroy so
     * the old request stops calling authListener.
     */
    lateinit var diffDevOAuth: IDiffDevOAuth
    /**
     * True from the start of a QR request until onAuthFinish, so refreshWeixin ignores refreshes
     * while a request is still pending.
     */
    private var gettingCode = false
    /**
     * Latest decoded QR image; null until the first onAuthGotQrcode, and passed as-is when the
     * scan dialog is opened.
     */
    private var qrcodeBitmap: Bitmap? = null
    var scanDialog: WeiXinScanDialogFragment? = null
        private set
    /**
     * Holds Long.MAX_VALUE until the first QR code arrives, then the wall-clock millis when the
     * latest one was decoded.
     */
    private var refreshTime = Long.MAX_VALUE

    /**
     * Receives the QR code and the final result of each diff-device OAuth request started by
     * startWeixinOAuth.
     */
    private val authListener = object : OAuthListener {
        override fun onAuthGotQrcode(qrcodeImgPath: String?, imgBuf: ByteArray?) {
            LoganUtils.logDebug(TAG, "onAuthGotQrcode called")
            // Hides the dialog's refresh prompt because a fresh code has arrived.
            if (scanDialog != null && scanDialog!!.isVisible) {
                EventBus.getDefault().post(RefreshTextVisibilityEvent(false))
            }
            val opt = BitmapFactory.Options()
            LoganUtils.logDebug(TAG, "BITMAP SIZE = ${imgBuf!!.size}")
            if (imgBuf.size > 512 * 1024) {
                // Integer division of the size by 1 MiB, rounded up. For example, 1,572,864 bytes
                // gives 1536 / 512 / 2 = 1.5, so the image decodes at half width and height. A
                // 614,400-byte buffer gives about 0.59, rounded to 1, which means no reduction.
                opt.inSampleSize = ceil(imgBuf.size / 1024.0 / 512.0 / 2).toInt()
                LoganUtils.logDebug(
                    TAG,
                    "BITMAP IS TO BIG ${imgBuf.size}, SO SCALE IT ${imgBuf.size / 1024 / 512 / 2} "
                )
            }
            val bitmap = BitmapFactory.decodeByteArray(imgBuf, 0, imgBuf.size, opt)
            qrcodeBitmap = bitmap
            // A dialog that is not yet shown gets this bitmap through its arguments when
            // showWeixinScanDialog runs later, so only a visible dialog needs the event.
            if (scanDialog != null && scanDialog!!.isVisible) {
                LoganUtils.logDebug(TAG, "发射 RefreshBitmap")
                EventBus.getDefault().post(BitmapRefreshEvent(qrcodeBitmap))
            } else LoganUtils.logDebug(
                TAG,
                "22 ${"weiXinScanDialogFragment == null"} || ${"weiXinScanDialogFragment not isVisible"}"
            )
            LoganUtils.logDebug(TAG, "获取二维码:" + qrcodeImgPath + "\n")
            refreshTime = System.currentTimeMillis()
        }

        override fun onAuthFinish(errCode: OAuthErrCode?, authCode: String?) {
            LoganUtils.logDebug(
                TAG, "onAuthFinish called errCode:" + errCode + "  authCode:" + authCode
            )
            // Cleared before any result is handled, so a RefreshEvent can start a new request even
            // after a failure.
            gettingCode = false
            // Used only in the log line below; an unknown or null errCode leaves it empty.
            var authResult = ""
            when (errCode) {
                OAuthErrCode.WechatAuth_Err_OK -> authResult = "登录成功,code=" + errCode

                OAuthErrCode.WechatAuth_Err_NormalErr -> authResult = "登录失败,一般错误"

                OAuthErrCode.WechatAuth_Err_NetworkErr -> authResult = "登录失败,网络错误"

                OAuthErrCode.WechatAuth_Err_JsonDecodeErr -> authResult = "json解码失败"

                OAuthErrCode.WechatAuth_Err_Cancel -> authResult = "用户取消"

                OAuthErrCode.WechatAuth_Err_Timeout -> authResult = "登录失败，超时错误"
                else -> {}
            }

            // A success with a null code does nothing. Any other result lets the visible dialog
            // show its refresh prompt, whose RefreshEvent leads to refreshWeixin.
            if (errCode === OAuthErrCode.WechatAuth_Err_OK) {
                if (authCode != null) {
                    doLogin(authCode)
                }
            } else {
                if (scanDialog != null && scanDialog!!.isVisible) {
                    LoganUtils.logDebug(TAG, "发射 ShowRefreshTextView")
                    EventBus.getDefault().post(RefreshTextVisibilityEvent(true))
                } else LoganUtils.logDebug(
                    TAG,
                    "weiXinScanDialogFragment == null || weiXinScanDialogFragment not isVisible"
                )
            }

            LoganUtils.logDebug(TAG, "Tips:$authResult,$authCode")
        }

        override fun onQrcodeScanned() {
            LoganUtils.logDebug(TAG, "onQrcodeScanned")
        }
    }

    /**
     * Logs in with a code posted as WXLoginEvent, the same path the QR flow reaches in
     * onAuthFinish.
     */
    @Subscribe
    fun onWXLogin(event: WXLoginEvent) {
        doLogin(event.code)
    }

    @Subscribe
    fun onRefresh(event: RefreshEvent) {
        LoganUtils.logDebug(TAG, "onRefresh")
        refreshWeixin()
    }

    @Subscribe
    fun bindSuccess(event: BindSuccessEvent) {
        finish()
    }

    private fun refreshWeixin() {
        LoganUtils.logDebug(TAG, "refreshWeixin isGettingCode:$gettingCode")
        // Detaching before restarting drops the listener from the finished request, so only the
        // new one delivers codes.
        if (!gettingCode) {
            diffDevOAuth.detach()
            startWeixinOAuth()
        }
    }

    private fun startWeixinOAuth() {
        gettingCode = true
        mViewModel.requestWeChatAuth(diffDevOAuth, authListener)
    }

    private fun hasPhone(userInfo: UserInfo): Boolean {
        // A null or empty phone both count as missing.
        return !TextUtils.isEmpty(userInfo.phone)
    }

    private fun navigateAfterLogin() {
        LoganUtils.logDebug(TAG, ConfigCache.instance.getNickName())
        // An empty nickname means the profile is not set up. A null userInfo2 or useNewLogin set
        // to false falls back to the older setup route.
        if (TextUtils.isEmpty(ConfigCache.instance.getNickName())) {
            LoganUtils.logDebug(TAG, "用户资料未填写")
            val userInfo = AuthManager.instance.userInfo2
            if (userInfo != null && userInfo.useNewLogin) {
                LoganUtils.logDebug(TAG, "使用新的注册流程")
                ARouter.getInstance().build("/ui/FillBabyInfoActivity").navigation(this)
            } else {
                LoganUtils.logDebug(TAG, "使用旧的注册流程")
                ARouter.getInstance().build("/ui/SelectLevelActivity").navigation(this)
            }
        } else {
            LoganUtils.logDebug(TAG, "用户资料已填写 ${ConfigCache.instance.userTag}")
            ARouter.getInstance().build("/home/main").navigation(this)
        }
    }

    private fun sendWxAuthRequest(iwxapi: IWXAPI) {
        // When WeChat is not installed, only a toast is shown and no request is sent.
        if (!iwxapi.isWXAppInstalled) {
            showToast(R.string.no_weixin)
        } else {
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "flaying_petals"
            iwxapi.sendReq(req)
        }
    }

    private fun doLogin(code: String) {
        // The network call runs on IO and the result is delivered on main. The disposable goes
        // into mDisposable so the base class can dispose it with the activity.
        val disposable =
            mViewModel.loginWithWeChatCode(code).ioToMain().subscribe({ loginInfo ->
                loginInfo as LoginInfo
                this.runOnUiThread {
                    // Closes the scan dialog if the QR path was used; the safe call covers the
                    // direct-login path.
                    scanDialog?.dismiss()

                    val instance = GrowingIO.getInstance()
                    instance.setUserId(loginInfo.userInfo.userId)
                    AuthManager.instance.userInfo2?.phone = loginInfo.userInfo.phone


                    // With a phone, the user goes straight on. Without one, a first login always
                    // opens the transfer screen with is_first set to true. A repeat login opens it
                    // only when ConfigCache.whetherPhone is 1; otherwise the user moves on without
                    // a phone.
                    if (hasPhone(loginInfo.userInfo)) {
                        navigateAfterLogin()
                        finish()
                    } else {
                        if (loginInfo.userInfo.firstLogin == 1) {
                            startLoginTransfer(true)
                        } else {
                            if (ConfigCache.instance.whetherPhone == 1) {
                                startLoginTransfer(false)
                            } else {
                                navigateAfterLogin()
                            }
                        }
                    }

                    if (loginInfo.userInfo.firstLogin == 1) {
                        AnalyticsTracker.trackEvent("login_success", "")
                    }
                    // This activity is registered for LoginSuccessEvent, so the post reaches
                    // onEvent and finishes it on every success branch, including those that did
                    // not call finish above.
                    EventBus.getDefault().post(LoginSuccessEvent())
                }
            }) { throwable ->
                showToast(throwable.message.toString())
                throwable.printStackTrace()
                finish()
            }

        disposable.addTo(mDisposable)
    }

    private fun startLoginTransfer(first: Boolean) {
        ARouter.getInstance().build("/ui/LoginTransferActivity").withBoolean("is_first", first).navigation(this)
    }

    private fun startLoginFlow() {
        startWeixinOAuth()
        // Starts fetching a QR code right away, so a bitmap is often ready before the user opens
        // the scan dialog.
        setAgreeChecked()
    }

    private fun setAgreeChecked() {
        agreeCheckBox.isChecked =
            WalleChannelReader.getChannel(MainApplication.instance) != "readhuawei"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before startLoginFlow, which reads the lateinit diffDevOAuth.
        diffDevOAuth = DiffDevOAuthFactory.getDiffDevOAuth()
        startLoginFlow()
        initListeners()

        // Registered after the first request starts; EventBus events posted before this point do
        // not reach this activity.
        EventBus.getDefault().register(this)
    }

    override fun getLayoutId(): Int = R.layout.activity_terms

    override fun getViewModelFactory(): ViewModelProvider.Factory? {
        return ViewModelFactory.createLoginViewModelFactory()
    }

    override fun onResume() {
        super.onResume()
        playBgMusic2(false)
        // Converts density against a 375 design width first; adjustDensity then compares the
        // result with the stored value.
        AutoSizeCompat.autoConvertDensity(resources, 375f, false)
        adjustDensity()
    }

    override fun onDestroy() {
        super.onDestroy()
        LoganUtils.logDebug(TAG, "onDestroy")
        EventBus.getDefault().unregister(this)
        // Stops the pending OAuth request so authListener is not called after the activity is
        // gone.
        diffDevOAuth.detach()
    }

    @Subscribe
    fun onEvent(event: LoginSuccessEvent) {
        finish()
    }

    /**
     * Back never closes the screen directly; it only opens the exit dialog.
     */
    override fun onBackPressed() {
        showExitDialog()
    }

    private fun showWeixinScanDialog() {
        scanDialog =
            ARouter.getInstance().build("/dialog/WeiXinScanDialogFragment").withParcelable("bitmap", qrcodeBitmap)
                .navigation(this) as WeiXinScanDialogFragment
        scanDialog?.show(supportFragmentManager, "WeiXinScanDialogFragment")
    }

    private fun initListeners() {
        PoemScoreStore.isLoading = false

        // Both login buttons require the terms checkbox; when it is unchecked, they only show a
        // toast.
        loginBtn.setOnClickListenerWithEffect {
            LoganUtils.logDebug(TAG, "直接登录")
            val checkBox = agreeCheckBox
            if (checkBox.isChecked) {
                val wxApi = MainApplication.wxApi
                sendWxAuthRequest(wxApi)
            } else
                showToast(R.string.agree_terms_first)
        }

        scanLogin.setOnClickListenerWithEffect {
            LoganUtils.logDebug(TAG, "扫码登录")
            val checkBox = agreeCheckBox
            if (checkBox.isChecked) {
                showWeixinScanDialog()
            } else
                showToast(R.string.agree_terms_first)
        }


        useTermsTextView.setOnClickListenerWithoutEffect {
            startActivity(WebViewActivity.createIntent(this, getProtocolUrl()))
        }
        policyTextView.setOnClickListenerWithoutEffect {
            startActivity(WebViewActivity.createIntent(this, getPolicyUrl()))
        }
        childTextView.setOnClickListenerWithoutEffect {
            startActivity(WebViewActivity.createIntent(this, getChildUrl()))
        }
    }


    private fun showExitDialog() {
        // Confirm only dismisses the dialog, while cancel dismisses it and ends every task of the
        // app.
        val dialog =
            ExitDialog.ExitDialogBuilder(this).withTitle(getString(R.string.common_tip))
                .withContent(getString(R.string.exit_app))
                .withConfirmText(getString(R.string.common_think_again))
                .withCancelText(getString(R.string.exit)).withConfirmListener(DismissCallback())
                .withCancelListener(object : ExitDialog.CancelListener {
                    override fun onCancel(dialog: Dialog?) {
                        dialog?.dismiss()
                        finishAllTasks()
                    }
                }).create()
        dialog.show()
    }

    private fun finishAllTasks() {
        // Closing all app tasks exits the whole app, not only this screen. Any exception is
        // printed and the app stays open.
        try {
            val activityManager =
                applicationContext.getSystemService(android.app.Activity.ACTIVITY_SERVICE) as ActivityManager
            val appTaskList = activityManager.appTasks
            for (appTask in appTaskList) {
                appTask.finishAndRemoveTask()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun adjustDensity() {
        // designWidth is a static field shared with BaseActivity, and zero means it has not been
        // set yet. The first call stores the current density as the reference.
        if (BaseActivity.designWidth == 0f) {
            BaseActivity.designWidth = resources.displayMetrics.density
            LoganUtils.logDebug(TAG, "FIRST TO SET Density : ${BaseActivity.designWidth}")
        }
        // Only a density above the stored one is lowered. For example, a stored 2.0 against a
        // current 2.5 resets density to 2.0. A smaller current density is left unchanged.
        if (BaseActivity.designWidth < resources.displayMetrics.density) {
            LoganUtils.logDebug(
                TAG,
                "Density isn't same: ${BaseActivity.designWidth}  resources.displayMetrics.density${resources.displayMetrics.density}"
            )
            resources.displayMetrics.density = BaseActivity.designWidth
            rootLayout?.visibility
            rootLayout?.requestLayout()
            // Shows the root again after 500 ms, unless the activity has been destroyed or is
            // finishing by then.
            rootLayout?.postDelayed({
                if (!isDestroyed && !isFinishing) {
                    LoganUtils.logDebug(TAG, "set density ${resources.displayMetrics.density}")
                    rootLayout?.visibility = View.VISIBLE
                }
            }, 500)
        }
    }

    /**
     * Carries the authorization code for the direct-login path to onWXLogin.
     */
    class WXLoginEvent(val code: String)

    class RefreshEvent

    class LoginSuccessEvent

    /**
     * A nested class, so it keeps no reference to the activity; it only dismisses the dialog it is
     * given.
     */
    class DismissCallback : ExitDialog.ConfirmListener {
        override fun onConfirm(dialog: Dialog?) {
            dialog?.dismiss()
        }
    }

    companion object {
        private const val TAG = "TermsActivity"

        /**
         * Each link is the current backend apiUrl plus a fixed path, so it follows whichever
         * environment BackendEnv points to.
         */
        fun getProtocolUrl(): String {
            return BackendEnv.instance.apiUrl + "/home/policyprotocol"
        }

        fun getPolicyUrl(): String {
            return BackendEnv.instance.apiUrl + "/home/policy"
        }

        fun getChildUrl(): String {
            return BackendEnv.instance.apiUrl + "/home/policychild"
        }
    }

    /** Posted on EventBus when a login has finished. */
    class LoginFinishedEvent
}
