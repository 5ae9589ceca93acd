/*
 * Runs the launch screen. It first requires privacy-protocol consent, then starts one-time app
 * setup, a 2-second splash timer and an audit-switch request side by side. The end of the splash
 * sets isAppOntPlaying and the audit reply sets isAuditFinished; whichever arrives second moves on
 * to the network-error branch or to checkLoginFinished. checkLoginState picks a login, profile or
 * home route from login, phone-binding and nickname state. goNext then encrypts the device-id JSON
 * and posts it to the audit-history endpoint, and that request's completion or failure finishes
 * the activity.
 */
package com.baijiahulian.maodou.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.AnalyticsTracker
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.base.BaseActivity
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.http.CommonParams
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.common.mvvm.DialogClickListener
import com.ixtavan.ei.common.utils.LaunchUtils
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.config.ConfigCache
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.common.AppConfigStore
import com.baijiahulian.maodou.common_log.EventTracker
import com.baijiahulian.maodou.data.repo.AuditRepositoryImpl
import com.baijiahulian.maodou.data.vo.AuditData
import com.baijiahulian.maodou.dialog.PrivateProtocolDialogFragment
import com.baijiahulian.maodou.manager.FromTypeManager
import com.baijiahulian.maodou.radio.ui.RadioPlayEvent
import com.baijiahulian.maodou.utils.AesCipher
import com.baijiahulian.maodou.utils.AppInitializer
import com.baijiahulian.maodou.utils.ChannelHelper
import com.baijiahulian.maodou.utils.OaidIdentifierListener
import com.baijiahulian.maodou.utils.PoemScoreStore
import com.valdenix.maodou.poetry.R
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Player
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_splash.*
import me.jessyan.autosize.AutoSizeCompat
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import retrofit2.HttpException
import java.lang.ref.WeakReference
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class SplashActivity : BaseActivity() {

    private var oaidHelper: OaidIdentifierListener? = null
    /**
     * Created in onCreate after the task-root check. Every Rx request is added only inside
     * disposables?.let, and onDestroy disposes it so pending audit callbacks cannot touch
     * stateLayout or call finish afterwards.
     */
    private var disposables: CompositeDisposable? = null
    private var player: SimpleExoPlayer? = null

    private var splashImage: ImageView? = null

    private var privacyDialog: BaseDialogFragment<BaseViewModel>? = null
    /**
     * Set by onRestart and read and cleared by the next onResume, so it covers only the first
     * resume after a restart.
     */
    private var isRestart = false
    /**
     * Filled by getPhoneByPoem from the content provider. routeToPoetry accepts it only when it is
     * exactly 11 characters long.
     */
    private var phoneNumberPoem: String? = ""
    /**
     * Becomes true when checkAudit answers, whether it succeeds or fails. finishSplashPage shows
     * the error state instead of routing while this is false.
     */
    private var isAuditFinished = false
    /**
     * Becomes true when the splash ends, through the timer, playback end or a player error. The
     * audit callbacks continue routing only when it is set.
     */
    private var isAppOntPlaying = false
    private var isSplashFinish = false
    /**
     * Becomes true only when the audit call fails with an HttpException, UnknownHostException or
     * SocketTimeoutException. Success resets it to false.
     */
    private var isNetWorkError = false
    private var handler: Handler? = null
    /**
     * Posted on readSplashIcon with a 2000 ms delay in initApp and removed from that view in
     * onDestroy.
     */
    private val splashTimer = Runnable { finishSplashPage() }

    private var isOaidFinished = false
    /**
     * JSON sent, after encryption, as the device info. initOaidData replaces it with android_id
     * and oaid keys. Without that call it stays empty, so goNext encrypts "{}".
     */
    private var globalDeviceId: JSONObject = JSONObject()

    /**
     * Player listener that ends the splash when playback finishes. On a player error it runs the
     * same join logic as finishSplashPage, but it does not set isSplashFinish.
     */
    private val mListener = object : Player.EventListener {
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            // 4: playback ended
            if (playbackState == 4) {
                // Detached before routing so a later ended report from the same player cannot
                // start the route a second time.
                player?.removeListener(this)
                finishSplashPage()
            }
        }

        override fun onPlayerError(error: ExoPlaybackException) {
            isAppOntPlaying = true
            if (isAuditFinished) {
                if (isNetWorkError) {
                    stateLayout?.showContent()
                    handleNetWorkError()
                } else {
                    checkLoginFinished()
                }
            } else {
                // Audit still pending. Because isAppOntPlaying is now true, the checkAudit
                // callback will route as soon as the reply arrives.
                stateLayout!!.showError()
            }
        }
    }

    private var mCallback: OaidIdentifierListener.OaidCallback? = null

    /**
     * When true, goNext sends the encrypted device info after routing and leaves finishing to that
     * request. When false, goNext finishes at once.
     */
    private var goAfter = true
    /**
     * Kept in a field so reshowPrivacyDialog can attach the same decision handler to a newly built
     * dialog.
     */
    var dialogResultListener: DialogClickListener? = null
        private set

    companion object {
        private var accountCache = ""
        private var tokenCache = ""
        private var phoneCache = ""

        /**
         * Base64 result of the last successful encryptInfo call, kept statically. A failed
         * encryption leaves the previous value in place, and that older value is what goNext
         * sends.
         */
        var encryptedInfo: String = ""
            private set

        /**
         * Reaches the activity only through a WeakReference, so a late callback does nothing once
         * the activity has been collected. On arrival it stores the oaid in globalDeviceId,
         * re-encrypts the JSON and marks isOaidFinished.
         */
        class OaidCallback(act: WeakReference<SplashActivity>) : OaidIdentifierListener.OaidCallback {
            private val mApp: WeakReference<SplashActivity> = act
            override fun onOaidReceived(oaid: String?) {
                mApp.get()?.apply {
                    // Clears anything queued on handler. The splash timer is posted on
                    // readSplashIcon, not on handler, so it keeps running.
                    handler?.removeCallbacksAndMessages(null)
                    globalDeviceId.put("oaid", oaid)
                    LoganUtils.instance.logDebug("SplashActivity", "get device id : $oaid")
                    encryptInfo(globalDeviceId.toString())
                    isOaidFinished = true
                }
            }

        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // remember the first display density; reshowPrivacyDialog() restores it
        if (BaseActivity.designWidth == 0f) {
            BaseActivity.designWidth = resources.displayMetrics.density
        } else if (BaseActivity.designWidth < resources.displayMetrics.density) {
            BaseActivity.designWidth =
                if (BaseActivity.designWidth > resources.displayMetrics.density) resources.displayMetrics.density
                else BaseActivity.designWidth
        }
        super.onCreate(savedInstanceState)
        // A launcher MAIN intent that reaches a splash which is not the task root means a task
        // already exists. Finishing here brings that task forward instead of running the startup
        // flow again, and the early return leaves handler and disposables null, which onDestroy
        // tolerates through safe calls.
        if (!isTaskRoot) {
            val intent: Intent = intent
            val action = intent.action
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null) {
                if (action == Intent.ACTION_MAIN) {
                    LoganUtils.instance.logDebug("SplashActivity", "return isTaskRoot")
                    finish()
                    return
                }
            }
        }
        // Both must exist before initApp or initOaid runs, because every request subscribes only
        // through disposables?.let.
        handler = Handler()
        disposables = CompositeDisposable()
        initSplashView()
        // 没有隐私协议同意
        if (!ConfigCache.instance.privateProtocol) {
            // Held under the base dialog type so reshowPrivacyDialog can replace it and re-attach
            // the listener.
            privacyDialog = PrivateProtocolDialogFragment() as BaseDialogFragment<BaseViewModel>
            (privacyDialog as PrivateProtocolDialogFragment).show(supportFragmentManager, "PrivateProtocolDialogFragment")
            // The listener ignores its arguments and reads the decision back from
            // ConfigCache.privateProtocol. Declining finishes the activity; agreeing starts the
            // same flow as the already-consented branch below.
            dialogResultListener = DialogClickListener { _, _ ->
                //不同意退出
                if (!ConfigCache.instance.privateProtocol) {
                    finish()
                } else {
                    // 同意启动指定的流程
                    if (ChannelHelper.logWalleChannel()) {
                        initApp()
                        initOaid()
                        goAfter = true
                    } else {
                        initApp()
                    }
                }
            }
            privacyDialog?.setDialogResultListener(dialogResultListener)
        } else {
            initApp()
            initOaid()
        }
        EventBus.getDefault().post(RadioPlayEvent(2));

        FromTypeManager.setType(FromTypeManager.getType())
    }

    /**
     * initOaidData runs as a side effect when the Observable is subscribed. The emitter is never
     * signalled, so the empty onNext never runs and the subscription stays held in disposables
     * until onDestroy.
     */
    private fun initOaid() {
        disposables?.let {
            Observable.create<Nothing> {
                initOaidData()
            }.ioToMain()
                .subscribe { }
                .addTo(it)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Shows the static icon instead of the play view, so the splash length comes from the 2-second
     * timer.
     */
    private fun initSplashView() {
        splashPlayView.visibility = View.GONE
        readSplashIcon.visibility = View.VISIBLE
    }

    /**
     * Join point for the splash end. For example, if the timer fires at 2000 ms while the audit is
     * still pending, the error state is shown and the later audit reply calls checkLoginFinished.
     */
    private fun finishSplashPage() {
        isSplashFinish = true
        isAppOntPlaying = true
        if (isAuditFinished) {
            if (isNetWorkError) {
                stateLayout?.showContent()
                handleNetWorkError()
            } else {
                checkLoginFinished()
            }
        } else {
            stateLayout!!.showError()
        }
    }

    /**
     * Only records an analytics event with the current course and the splash-page condition. The
     * screen stays on the content view and no navigation happens.
     */
    private fun handleNetWorkError() {
        AnalyticsTracker.trackEvent(
            "read_enter_network_error_page",
            AnalyticsTracker.buildParams(
                hashMapOf(
                    "course" to PoemScoreStore.course,
                    "condition" to "启动页"
                )
            )
        )
    }


    /**
     * Cancels the handler queue and the splash timer so finishSplashPage cannot run on a destroyed
     * activity. It then disposes the Rx requests whose callbacks would call finish or touch
     * stateLayout.
     */
    override fun onDestroy() {
        releasePlayer()
        handler?.removeCallbacksAndMessages(null)
        readSplashIcon?.removeCallbacks(splashTimer)
        mCallback = null
        disposables?.dispose()
        super.onDestroy()

    }
    /**
     * Sends the audit request again. The splash has already ended, so isAppOntPlaying is true and
     * the new reply routes or reports a network error immediately.
     */
    override fun onRetryClick() {
        super.onRetryClick()
        stateLayout!!.showError()
        checkAudit("")
    }

    private fun initApp() {
        // The process-wide flag keeps AppInitializer from running twice when the splash is created
        // again in the same process.
        if (MainApplication.initialized.not()) {
            MainApplication.initialized = true
            AppInitializer.instance.initialize(MainApplication.instance)
        }
        // The timer and the audit request start together and race; the two flags resolve their
        // order.
        readSplashIcon.postDelayed(splashTimer, 2000)
        //获取审核开关信息
        checkAudit("")
        LaunchUtils.init()
        checkUserId()
        getPhoneByPoem()

    }

    /**
     * Reads a user id from the shared content provider with the arguments in the positions shown.
     * The last row wins. getString on a missing column (index -1) throws, and that error is only
     * logged. A non-empty id records an activation event.
     */
    private fun checkUserId() {
        try {
            val uri = Uri.parse("content://maodou_love_poem")
            val projection = arrayOf("userid")
            val cursor = contentResolver.query(uri, arrayOf("maodou"), "usercp", projection, "1")
            var userInfo = ""
            cursor?.use {
                if (cursor.moveToFirst()) {
                    do {
                        userInfo = cursor.getString(cursor.getColumnIndex("userid"))
                    } while (cursor.moveToNext())
                }
            }
            if (userInfo.isNotEmpty()) {
                LoganUtils.instance.logDebug(
                    "SplashActivity",
                    "find userid"
                )
                AnalyticsTracker.trackEvent("poems_successful_expansion_and_activation", "")

            }
        } catch (e: Exception) {
            LoganUtils.instance.logDebug(
                "SplashActivity",
                e.stackTraceToString()
            )
        }

    }

    /**
     * Same provider query as checkUserId, but it reads the phone column. Rows without that column
     * are skipped by the -1 check. On any exception it logs and uploads the logs, leaving
     * phoneNumberPoem at its previous value.
     */
    private fun getPhoneByPoem() {
        LoganUtils.instance.logDebug(
            "SplashActivity",
            "getPhoneByPoem is called"
        )
        try {
            val uri = Uri.parse("content://maodou_love_poem")
            val projection = arrayOf("phone")
            val cursor = contentResolver.query(uri, arrayOf("maodou"), "usercp", projection, "1")

            cursor?.use {
                if (cursor.moveToFirst()) {
                    do {
                        cursor.getColumnIndex("phone").takeIf { it != -1 }?.let { index ->
                            phoneNumberPoem = cursor.getString(index)
                        }
                    } while (cursor.moveToNext())

                }
            }
        } catch (e: Exception) {
            LoganUtils.instance.logDebug("SplashActivity", e.stackTraceToString())
            LoganUtils.instance.uploadLogs()
        }
        LoganUtils.instance.logDebug(
            "SplashActivity",
            "getPhoneByPoem phoneNumberPoem:$phoneNumberPoem"
        )

    }
    /**
     * Only a first login with a phone that is exactly 11 characters goes to the authorized screen,
     * carrying that phone as an extra. A 10-character value, null, or enterPoem false all go to
     * the transfer screen.
     */
    private fun routeToPoetry(enterPoem: Boolean) {
        if (enterPoem) {
            LoganUtils.instance.logDebug("SplashActivity", "phoneNumberPoem:$phoneNumberPoem")
            if (phoneNumberPoem.isNullOrEmpty() || phoneNumberPoem?.length != 11) {
                ARouter.getInstance().build("/ui/LoginPoemTransferActivity")
                    .navigation(this@SplashActivity)
            } else {
                ARouter.getInstance().build("/ui/LoginAuthorizedActivity")
                    .withString("phone_get_by_mao_dou_love_poem", phoneNumberPoem)
                    .navigation(this@SplashActivity)
            }
        } else {
            ARouter.getInstance().build("/ui/LoginPoemTransferActivity")
                .navigation(this@SplashActivity)
        }
    }


    private fun checkLoginFinished() {
        LoganUtils.instance.logDebug(
            "SplashActivity",
            "checkLoginFinished is called"
        )
        checkLoginState()
    }

    /**
     * Chooses the next screen. Logged in with a bound phone, or with whetherPhone other than 1,
     * goes to cancelBinding. Logged in without a phone while whetherPhone is 1 goes to the
     * transfer screen. Not logged in goes to routeToPoetry(true). goNext runs after every branch.
     */
    private fun checkLoginState() {
        if (AppConfigStore.MagicStoreChecker.isEnabled) {
            BackendEnv.instance.apiUrl = "https://test-read.app.example"
        }
        if (AuthManager.instance.isLoggedIn) {
            LoganUtils.instance.logDebug(
                "SplashActivity",
                "已经登陆过  ${AppConfigStore.MagicStoreChecker.isEnabled}"
            )
            if (isPhoneBinding()) {
                LoganUtils.instance.logDebug("SplashActivity", "手机号已经绑定")
                cancelBinding()
            } else {
                if (ConfigCache.instance.whetherPhone == 1) {
                    LoganUtils.instance.logDebug("SplashActivity", "手机号未绑定，不可以跳过")
                    routeToPoetry(false)
                }else {
                    LoganUtils.instance.logDebug("SplashActivity", "手机号未绑定，可以跳过")
                    cancelBinding()
                }

            }
        } else {
            LoganUtils.instance.logDebug("SplashActivity", "首次登陆")
            routeToPoetry(true)
        }
        LoganUtils.instance.logDebug("SplashActivity", "go to next $goAfter")
        goNext()
    }

    /**
     * The device JSON is re-encrypted here, so an oaid added by OaidCallback after initOaidData is
     * included in what sendPhoneInfo posts.
     */
    private fun goNext() {
        LoganUtils.instance.logDebug("SplashActivity", "go after $goAfter")
        if (goAfter) {
            val deviceId = globalDeviceId.toString()
            encryptInfo(deviceId)
            sendPhoneInfo(encryptedInfo)
        } else {
            finish()
        }
    }

    /**
     * A null userInfo2 or a null or empty phone gives false.
     */
    private fun isPhoneBinding(): Boolean {
        return TextUtils.isEmpty(AuthManager.instance.userInfo2?.phone).not()
    }

    /**
     * An empty nickname sets PoemScoreStore.isLoading and opens registration: the new flow only
     * when useNewLogin is exactly true, otherwise the old one. A filled nickname goes to the home
     * route.
     */
    private fun cancelBinding() {
        //闪屏页退出
        LoganUtils.instance.logDebug(
            "SplashActivity",
            ConfigCache.instance.getNickName()
        )
        if (TextUtils.isEmpty(ConfigCache.instance.getNickName())) {
            PoemScoreStore.isLoading = true
            LoganUtils.instance.logDebug(
                "SplashActivity",
                "用户资料未填写"
            )
            if (AuthManager.instance?.userInfo2?.useNewLogin == true) {
                LoganUtils.instance.logDebug("SplashActivity", "使用新的注册流程")
                ARouter.getInstance().build("/ui/FillBabyInfoActivity")
                    .navigation(this@SplashActivity)
            } else {
                LoganUtils.instance.logDebug("SplashActivity", "使用旧的注册流程")
                ARouter.getInstance().build("/ui/SelectLevelActivity")
                    .navigation(this@SplashActivity)
            }
        } else {
            LoganUtils.instance.logDebug(
                "SplashActivity",
                "用户资料已填写 :" + ConfigCache.instance.userTag
            )
            ARouter.getInstance().build("/home/main").navigation(this@SplashActivity)
        }
    }


    /**
     * Builds a fresh JSON on each call, so any earlier oaid is dropped. For example, with did
     * "abc" the JSON is {"android_id":"abc","oaid":""} before encryption.
     */
    private fun initOaidData() {
        globalDeviceId = JSONObject()
        mCallback = OaidCallback(WeakReference(this@SplashActivity))
        val deviceId = CommonParams.did
        globalDeviceId.put("android_id", deviceId)
        // no OAID source is queried here, so the OAID is always reported as missing
        val errCode = -1
        LoganUtils.instance.logDebug(
            "SplashActivity",
            "get device error code : $errCode"
        )
        LoganUtils.instance.logDebug(
            "SplashActivity",
            "can't get oaid"
        )
        globalDeviceId.put("oaid", "")
        encryptInfo(globalDeviceId.toString())

    }

    /**
     * The return value is ignored by every caller here; callers use the encryptedInfo field, which
     * keeps its old value when encryption throws.
     */
    private fun encryptInfo(deviceId: String): String {
        return try {
            encryptedInfo = AesCipher.encryptToBase64(deviceId, "AES_KEY_PLACEHOLDER")
            encryptedInfo
        } catch (ex: Exception) {
            ex.printStackTrace()
            ""
        }
    }

    /**
     * The argument is the encrypted device JSON. Success values are ignored, and the activity
     * finishes on error or on completion, so the splash stays up until this request ends. Nothing
     * is sent when disposables is null.
     */
    private fun sendPhoneInfo(phoneInfo: String) {
        LoganUtils.instance.logDebug(
            "SplashActivity",
            "phoneInfo : $encryptedInfo"
        )
        disposables?.let {
            AuditRepositoryImpl.getInstance().getAuditHistory(phoneInfo)
                .ioToMain()
                .subscribe({
                }, object : Consumer<Throwable> {
                    private fun onHistoryError(throwable: Throwable) {
                        LoganUtils.instance.logDebug(
                            "SplashActivity",
                            throwable.message.toString()
                        )
                        finish()
                    }

                    override fun accept(t: Throwable) {
                        onHistoryError(t)
                    }

                }, {
                    finish()
                })
                .addTo(it)
        }
    }

    /**
     * Fetches the audit switches; every call site here passes an empty string. On success it
     * stores switchFlag as a boolean (0 gives false, 3 gives true) and commonUser, sets the API
     * base URL from the checker, and routes if the splash has already ended.
     */
    private fun checkAudit(phoneInfo: String) {
        disposables?.let {
            AuditRepositoryImpl.getInstance().getAuditData(phoneInfo)
                .ioToMain()
                .subscribe({
                    fun checkAudiSwitch(flagBean: AuditData) {
                        // Restarts the loading view when it is already showing.
                        if (stateLayout?.isLoading()!!) {
                            stateLayout!!.hideLoading()
                            stateLayout!!.showLoading()
                        }
                        LoganUtils.instance.logDebug(
                            "SplashActivity",
                            "checkAudiSwitch $flagBean"
                        )
                        AppConfigStore.MagicStoreChecker.switchFlag = flagBean.switchFlag > 0
                        AppConfigStore.MagicStoreChecker.commonUser = flagBean.commonUser
                        if (AppConfigStore.MagicStoreChecker.isEnabled) {
                            BackendEnv.instance
                                .apiUrl = "https://test-read.app.example"
                        } else {
                            BackendEnv.instance.apiUrl = "https://read.app.example"
                        }
                        isAuditFinished = true
                        isNetWorkError = false
                        if (isAppOntPlaying) {
                            checkLoginFinished()
                        }
                    }
                    checkAudiSwitch(it)
                }, {
                    fun onError(throwable: Throwable) {
                        LoganUtils.instance.logDebug(
                            "SplashActivity",
                            "错误：" + throwable.message
                        )
                        if (stateLayout?.isLoading()!!) {
                            stateLayout!!.hideLoading()
                        }
                        isAuditFinished = true
                        // Only these three types count as network errors. For example, a timeout
                        // leads to the network-error event, while a parse failure continues to
                        // login with the audit flags unchanged.
                        isNetWorkError =
                            throwable is HttpException || throwable is UnknownHostException || throwable is SocketTimeoutException
                        if (isAppOntPlaying && isNetWorkError) {
                            stateLayout?.showContent()
                            handleNetWorkError()
                        } else if (isAppOntPlaying) {
                            checkLoginFinished()
                        }
                    }

                    onError(it)
                })
                .addTo(it)
        }
    }

    override fun onRestart() {
        super.onRestart()
        isRestart = true
    }

    override fun onResume() {
        // Density is converted for a 375 design width before super.onResume so the restored layout
        // uses the scaled metrics.
        AutoSizeCompat.autoConvertDensity(resources, 375f, false)
        super.onResume()
        // Shows the consent dialog again when consent is still missing and the dialog is no longer
        // attached. It uses a different tag from the one used in onCreate.
        if (!ConfigCache.instance.privateProtocol) {
            privacyDialog?.apply {
                if (!isAdded) {
                    show(
                        this@SplashActivity.supportFragmentManager,
                        "/dialog/PrivateProtocolDialogFragment"
                    )
                }
            }
        }

        if (ConfigCache.instance.privateProtocol) {
            EventTracker.trackEvent("second_course_finish_popup", "app_enter_splash")
        }
        if (isRestart) {
            // After a restart, playback resumes only when consent is given, splashImage is null
            // and the player is not already playing.
            if (player?.isPlaying != true && ConfigCache.instance.privateProtocol && splashImage == null) {
                player?.playWhenReady = true
            }
        }
        isRestart = false
        reshowPrivacyDialog()

    }

    private fun reshowPrivacyDialog() {
        // Restores the density saved in onCreate when the current metrics are larger, then checks
        // the dialog state again after 500 ms.
        if (BaseActivity.designWidth < resources.displayMetrics.density) {
            resources.displayMetrics.density = BaseActivity.designWidth
            val rootView: ConstraintLayout? = rootLayout
            rootView?.postDelayed({
                if (privacyDialog?.isAdded == true && privacyDialog?.isVisible == true && !ConfigCache.instance.privateProtocol && privacyDialog != null) {
                    if ((privacyDialog?.isAdded != true)) {
                        privacyDialog?.dismissAllowingStateLoss()
                        privacyDialog = PrivateProtocolDialogFragment() as BaseDialogFragment<BaseViewModel>
                        (privacyDialog as PrivateProtocolDialogFragment).show(supportFragmentManager, "PrivateProtocolDialogFragment")
                        privacyDialog?.setDialogResultListener(
                            dialogResultListener
                        )
                        privacyDialog?.show(
                            this@SplashActivity.supportFragmentManager,
                            "/dialog/PrivateProtocolDialogFragment"
                        )
                    }
                }
            }, 500)
        }
    }

    /**
     * Releases the player but keeps the reference, so later safe calls still reach the released
     * instance.
     */
    private fun releasePlayer() {
        if (player == null) return
        player?.release()
    }


}
