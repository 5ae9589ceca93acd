/*
 * Runs a one-key phone login screen. onCreate picks the backend API host from the audit flag,
 * registers app-wide lifecycle callbacks and opens the SDK authorization page. The listeners it
 * passes hold this activity only through weak references. When the SDK's authorization activity
 * starts and resumes, the callbacks record it, restore the original display density and rebuild
 * parts of its layout on the main thread. A token from the SDK is exchanged through the view
 * model, and success stores the user in AuthManager and ends in completeLogin. Any failure, or
 * bind mode 1, sends the user to the manual phone-binding screen instead.
 */
package com.baijiahulian.maodou.ui

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.AnalyticsTracker
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.isValidClick
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.mvvm.MvvmActivity
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.config.ConfigCache
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import com.baijiahulian.maodou.ActivityLifecycleLogger
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.common.AppConfigStore
import com.baijiahulian.maodou.data.vo.BindPhoneToken
import com.baijiahulian.maodou.login.LoginSuccessEvent
import com.baijiahulian.maodou.utils.ChannelHelper
import com.baijiahulian.maodou.utils.LoginBindConfig
import com.baijiahulian.maodou.utils.PoemScoreStore
import com.baijiahulian.maodou.utils.ViewModelFactory
import com.baijiahulian.maodou.viewmodel.LoginViewModel
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.chuanglan.shanyan_sdk.view.ShanYanOneKeyActivity
import com.cmic.gen.sdk.view.GenLoginAuthActivity
import com.valdenix.maodou.poetry.R
import com.google.gson.Gson
import com.growingio.android.sdk.collection.GrowingIO
import com.thejuki.kformmaster.extensions.setMargins
import io.reactivex.functions.Consumer
import me.jessyan.autosize.utils.AutoSizeUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.lang.ref.WeakReference

class LoginPoemTransferActivity : MvvmActivity<LoginViewModel>() {

    /**
     * UI config built once by initAuthSdk and passed to the SDK for both theme slots; onDestroy
     * sets index 3 of each of its custom view entries to null and then drops it.
     */
    private var authPageView: com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig? = null
    /**
     * The SDK's authorization activity, recorded by the lifecycle callbacks when it starts;
     * redrawAuthLayout reads it and skips all work if it is destroyed or finishing.
     */
    private var authActivity: Activity? = null
    /**
     * Bottom view injected into the authorization page's login body; it is kept so the next redraw
     * can remove it before adding a freshly inflated one, leaving a single copy after repeated
     * resumes.
     */
    private var bottom: View? = null

    companion object {
        /**
         * Shared across instances, so onDestroy registers ActivityLifecycleLogger at most once per
         * process, however many times this activity is created and destroyed.
         */
        private var lifecycleLoggerRegistered = false

        /**
         * Click handler for the injected bottom view; it reaches the activity only through a weak
         * reference and does nothing once that reference is cleared, otherwise it sends the user
         * to manual binding.
         */
        class BackClickListener(private val contextRef: WeakReference<LoginPoemTransferActivity>?) :
            View.OnClickListener {

            override fun onClick(v: View?) {
                if (contextRef?.get() == null) return
                contextRef?.get()?.jumpToBindPhone()
            }
        }

        /**
         * Receives the SDK's token result. Only code 1000 is treated as a token; any other code, a
         * backend code other than "0", a request error or a thrown exception all end in
         * jumpToBindPhone.
         */
        class OneKeyLoginListener(private val activityRef: WeakReference<LoginPoemTransferActivity>?) :
            com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener {

            override fun getOneKeyLoginStatus(code: Int, result: String?) {
                if (activityRef == null) return
                // run makes the live activity the receiver, so mViewModel and jumpToBindPhone
                // resolve on it; if the activity has already been collected, the result is
                // dropped.
                activityRef.get()?.run {
                    try {
                        LoganUtils.logDebug("LoginPoemTransferActivity", "OneKeyLoginListener code:$code")

                        if (code == 1000) {
                            // A malformed or missing result makes parsing or the token access
                            // below throw, and the catch block turns that into the manual-binding
                            // path.
                            val tokenObj = Gson().fromJson(result, BindPhoneToken::class.java)
                            LoganUtils.logDebug(
                                "LoginPoemTransferActivity",
                                "获取token成功"
                            )
                            // The subscription is added to the activity's mDisposable so it is
                            // held with the activity's other subscriptions.
                            mViewModel.loginByOneKeyToken(tokenObj.token).ioToMain()
                                .subscribe(Consumer {
                                    // The backend code is compared as a string; anything other
                                    // than "0" counts as a failed bind.
                                    if (it.code != "0") {
                                        LoganUtils.logDebug(
                                            "LoginPoemTransferActivity",
                                            "接口code 不是0  -->走手动绑定"
                                        )
                                        activityRef.get()?.jumpToBindPhone()
                                    } else {
                                        // The analytics user ID comes from the returned user info
                                        // and is null when the response carries none.
                                        GrowingIO.getInstance()
                                            .setUserId(it.data?.userInfo?.userId)
                                        LoganUtils.logDebug("LoginPoemTransferActivity", "sdk绑定成功")
                                        // Role defaults to 2 when the response has no data or no
                                        // role field.
                                        val role = it.data?.role ?: 2
                                        LoganUtils.logDebug(
                                            "LoginPoemTransferActivity",
                                            "AppConfigManager.isAudit 222 ${AppConfigStore.isAudit()}"
                                        )
                                        //审核用测试接口获取数据
                                        if (AppConfigStore.isAudit()) BackendEnv.instance
                                            .apiUrl = "https://test-api.poem-app.example"
                                        // Order matters: success is tracked, then role, new-user
                                        // flag, user info, login mode and level flag are written
                                        // to AuthManager, and only then checkFirstLogin runs,
                                        // because it and routeAfterLogin read
                                        // AuthManager.instance.userInfo2.
                                        activityRef.get()?.trackBindSuccess()
                                        AuthManager.instance.apply {
                                            this.role(role)
                                            this.isNewUser(it.data?.isNewUser ?: 0)
                                            // Missing user info is replaced by an empty UserInfo
                                            // rather than stored as null.
                                            this.setUserInfo = it.data?.userInfo ?: UserInfo()
                                            // useNewLogin becomes true only when the response
                                            // value is exactly 1, and is written only if userInfo2
                                            // is non-null.
                                            userInfo2?.useNewLogin = it.data?.useNewLogin == 1
                                            setShowLevel = it.data?.isShowLevel ?: 0
                                        }
                                        activityRef.get()?.checkFirstLogin()
                                    }
                                }, Consumer {
                                    LoganUtils.logDebug(
                                        "LoginPoemTransferActivity",
                                        "接口报错:${it.message}  -->走手动绑定"
                                    )
                                    activityRef.get()?.jumpToBindPhone()
                                })?.addTo(
                                    activityRef.get()!!.mDisposable
                                )

                        } else {
                            LoganUtils.logDebug(
                                "LoginPoemTransferActivity",
                                "获取token失败 result:$result -->走手动绑定"
                            )
                            jumpToBindPhone()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        LoganUtils.logDebug(
                            "LoginPoemTransferActivity",
                            "OneKeyLoginListener出现异常:${e.message}  -->走手动绑定"
                        )
                        jumpToBindPhone()
                    }


                }

            }
        }

        /**
         * Reports whether the SDK could show its authorization page. Only a code other than 1000
         * or an exception changes control flow, sending the user to manual binding; a successful
         * login is handled by OneKeyLoginListener.
         */
        class OpenLoginAuthListener(private val activityRef: WeakReference<LoginPoemTransferActivity>?) :
            com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener {

            override fun getOpenLoginAuthStatus(code: Int, result: String?) {
                if (activityRef == null) return
                activityRef.get()?.run {
                    try {
                        LoganUtils.logDebug("LoginPoemTransferActivity", "OpenLoginAuthListener code:$code result:$result")
                        if (code != 1000) {
                            LoganUtils.logDebug(
                                "LoginPoemTransferActivity",
                                "授权页拉起失败 code:$code  -->走手动绑定"
                            )
                            jumpToBindPhone()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        LoganUtils.logDebug(
                            "LoginPoemTransferActivity",
                            "OpenLoginAuthListener出现异常:${e.message}  -->走手动绑定"
                        )
                        jumpToBindPhone()
                    }
                }

            }
        }
    }

    /**
     * With true it shows the loading overlay and plays the lottie_loading.json animation, with
     * images read from the "images" assets folder; with false it hides the overlay and cancels the
     * animation. It is called from onResume and onPause, so the animation plays only while this
     * screen is resumed.
     */
    private fun updateLoadingView(load: Boolean) {
        if (load) {
            findViewById<ConstraintLayout>(R.id.loadingCl).visibility = View.VISIBLE
            findViewById<LottieAnimationView>(R.id.loadingAv)
                .setImageAssetsFolder("images")
            findViewById<LottieAnimationView>(R.id.loadingAv).setAnimation("lottie_loading.json")
            findViewById<LottieAnimationView>(R.id.loadingAv).playAnimWithoutSystemScaleValue(
                findViewById(R.id.loadingAv)
            )
        } else {
            findViewById<ConstraintLayout>(R.id.loadingCl).visibility = View.GONE
            findViewById<LottieAnimationView>(R.id.loadingAv).cancelAnimation()
        }
    }

    /**
     * Display density captured in onCreate before the SDK page starts; the lifecycle callbacks and
     * redrawAuthLayout write it back to the shared displayMetrics so the authorization page lays
     * out with it.
     */
    private var originDensity = 0f

    override fun getLayoutId() = R.layout.activity_login_transfer
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered so that any LoginSuccessEvent, including the one completeLogin posts,
        // finishes this screen through bindSuccess; unregistered in onDestroy.
        EventBus.getDefault().register(this)
        LoganUtils.logDebug("LoginPoemTransferActivity", "onCreate:")
        originDensity = resources.displayMetrics.density
        LoganUtils.logDebug("LoginPoemTransferActivity", "originDensity:$originDensity")
        // The callbacks must be registered before initAuthSdk opens the authorization page,
        // because they are how that page's activity is captured and restyled.
        MainApplication.instance.registerActivityLifecycleCallbacks(lifecycleCallbacks)
        LoganUtils.logDebug("LoginPoemTransferActivity", "AppConfigManager.isAudit ${AppConfigStore.isAudit()}")
        // The backend host is set from the audit flag before any login request is sent.
        BackendEnv.instance
            .apiUrl = if (AppConfigStore.isAudit()) "https://test-api.poem-app.example" else "https://api.poem-app.example"
        initAuthSdk()
    }

    /**
     * Handler used to defer layout changes to the SDK page; onDestroy removes its pending posts
     * and nulls it, so later redraw requests do nothing.
     */
    private var uiHandler: Handler? = Handler()
    /**
     * Runs after a successful one-key bind. If firstLogin is 1 and ChannelHelper.logWalleChannel()
     * returns true, the encrypted info from SplashActivity is saved first, and completeLogin runs
     * whether that save succeeds or fails. Otherwise completeLogin runs at once.
     */
    private fun checkFirstLogin() {
        LoganUtils.logDebug("LoginPoemTransferActivity", "phoneInfo : ${SplashActivity.encryptedInfo}")
        LoganUtils.logDebug(
            "LoginPoemTransferActivity",
            "is first login ${AuthManager.instance.userInfo2?.firstLogin}"
        )
        if (AuthManager.instance.userInfo2?.firstLogin == 1 && ChannelHelper.logWalleChannel()) {
            mViewModel.saveUserInfo(SplashActivity.encryptedInfo).ioToMain().subscribe(Consumer {
                completeLogin()
            }, Consumer {
                completeLogin()
            }).addTo(mDisposable)
        } else {
            completeLogin()
        }
    }

    /**
     * Navigation runs before finish, so the next screen is started while this activity is still
     * alive.
     */
    private fun completeLogin() {
        EventBus.getDefault().post(LoginSuccessEvent())
        routeAfterLogin()
        finish()
    }


    override fun onResume() {
        super.onResume()
        // Loading is shown every time the screen returns to the front and hidden again in onPause.
        updateLoadingView(true)
        // When the bind mode setting is 1, the one-key page is bypassed on every resume and the
        // user goes straight to manual binding.
        if (AppConfigStore.bindPhoneMode() == 1) {
            jumpToBindPhone()
        }
    }

    override fun onPause() {
        super.onPause()
        updateLoadingView(false)
    }

    /**
     * Registered on the application, so these callbacks see every activity; each handler acts only
     * on the two SDK authorization activity types.
     */
    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        // Records a browse event each time either authorization activity is created.
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

            LoganUtils.logDebug("LoginPoemTransferActivity", "onActivityResumed:$activity")
            //Activity创建后回调
            if (activity is GenLoginAuthActivity ||
                activity is ShanYanOneKeyActivity
            ) {
                //浏览登录绑定手机号
                AnalyticsTracker.trackEvent(
                    "browse_login_bind_mobile", ""
                )
            }
        }

        override fun onActivityStarted(activity: Activity) {
            //Activity启动后回调
            LoganUtils.logDebug("LoginPoemTransferActivity", "onActivityStarted:${activity}")
            if (activity is GenLoginAuthActivity
                || activity is ShanYanOneKeyActivity
            ) {
                // Stores the SDK activity so redrawAuthLayout, which runs later through a post,
                // can look up its views.
                setAuthActivity(activity)

                LoganUtils.logDebug(
                    "LoginPoemTransferActivity",
                    "GenLoginAuthActivity Started:${resources.displayMetrics.density}"
                )
                // Only lowers the density. For example, if the shared value has grown to 2.75
                // while 2.0 was captured, it is set back to 2.0; a smaller value is left
                // unchanged.
                if (originDensity < resources.displayMetrics.density) {
                    resources.displayMetrics.density = originDensity
                }
            }

        }

        override fun onActivityResumed(activity: Activity) {
            //Activity恢复后回调
            LoganUtils.logDebug("LoginPoemTransferActivity", "onActivityResumed:${activity}")
            if (activity is GenLoginAuthActivity
                || activity is ShanYanOneKeyActivity
            ) {
                // Runs on every resume of the SDK page, so the custom layout is applied again each
                // time that page comes back.
                redrawAuthLayout()
            }
        }

        override fun onActivityPaused(activity: Activity) {
            //Activity暂停后回调
        }

        override fun onActivityStopped(activity: Activity) {
            //Activity停止后回调
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            //Activity保存状态后回调
        }

        override fun onActivityDestroyed(activity: Activity) {
            //Activity销毁后回调
        }

    }

    /**
     * Accessors for the captured SDK activity and the injected bottom view; redrawAuthLayout goes
     * through them rather than reading the fields directly.
     */
    fun setAuthActivity(activity: Activity?) {
        authActivity = activity
    }

    fun getAuthActivity() = authActivity

    fun getBottom(): View? {
        return bottom
    }

    fun setBottom(bottom: View?) {
        this.bottom = bottom
    }

    /**
     * Restyles the SDK page after it resumes. The work is posted to uiHandler, restores the
     * density, and returns early if no SDK activity is recorded or it is going away. It swaps in a
     * fresh bottom view under the one-key button, pins the number text and the button to fixed top
     * margins, resizes and unchecks the privacy checkbox, and hides the overlay. Views not found
     * by ID are skipped through the null-safe calls.
     */
    private fun redrawAuthLayout() {
        LoganUtils.logDebug("LoginPoemTransferActivity", "manualDraw")
        uiHandler?.post {
            // Reset before any measurement below, so the page is laid out with the density
            // captured in onCreate.
            resources.displayMetrics.density = originDensity
            var activity = getAuthActivity() ?: return@post
            if (activity.isDestroyed || activity.isFinishing) return@post
            val sloganTextView = activity.findViewById<TextView>(R.id.otherBindTextView)
            val bottomConstraintLayout =
                activity.findViewById<ConstraintLayout>(R.id.bottomConstraintLayout)
            val overLay = activity.findViewById<View>(R.id.overLay)
            val logoTextView = activity.findViewById<TextView>(R.id.shanyan_view_tv_per_code)
            val oneButton = activity.findViewById<TextView>(R.id.shanyan_view_bt_one_key_login)
            val relativeLayout = activity.findViewById<RelativeLayout>(R.id.shanyan_view_privacy_checkbox_rootlayout)
            val privacyCheckbox = activity.findViewById<CheckBox>(R.id.shanyan_view_privacy_checkbox)
            val shanyanViewPrivacyInclude = activity.findViewById<RelativeLayout>(R.id.shanyan_view_privacy_include)
            shanyanViewPrivacyInclude?.setMargins(0, 0, 0, AutoSizeUtils.dp2px(this, 10f))
            val shanyanViewLoginBody = activity.findViewById<RelativeLayout>(R.id.shanyan_view_login_boby)
            // Removing the previous bottom view before inflating a new one keeps a single copy
            // after several resumes; on the first pass getBottom() is null.
            shanyanViewLoginBody?.removeView(getBottom())
            setBottom(LayoutInflater.from(activity)
                .inflate(R.layout.activity_bind_phone_sdk_bottom_poem, null))
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, with height fitted to
            // content, placed below the one-key button with a 10dp top gap.
            val layoutParams = RelativeLayout.LayoutParams(-1, -2)
            layoutParams.addRule(RelativeLayout.BELOW, R.id.shanyan_view_bt_one_key_login)
            layoutParams.setMargins(0, AutoSizeUtils.dp2px(activity, 10f), 0, 0)
            getBottom()?.layoutParams = layoutParams
            getBottom()?.setOnClickListener { view ->
                LoganUtils.logDebug("LoginPoemTransferActivity", "setOnClickListener")
                // Only clicks that pass isValidClick reach BackClickListener, which calls
                // jumpToBindPhone on this activity.
                if (isValidClick(view)) {
                    BackClickListener(WeakReference(this)).onClick(view)
                }
            }
            shanyanViewLoginBody?.addView(getBottom())

            val textLayoutParams: ViewGroup.LayoutParams? = logoTextView?.layoutParams
            // The top-alignment rule and the 40dp height are applied only when the view's params
            // are RelativeLayout params.
            val logoTextViewParams: RelativeLayout.LayoutParams? =
                if (textLayoutParams is RelativeLayout.LayoutParams) textLayoutParams else null
            logoTextView?.setMargins(0, AutoSizeUtils.dp2px(this, 140f), 0, 0)
            logoTextView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            logoTextViewParams?.apply {
                this.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
            }
            if (logoTextViewParams != null) logoTextViewParams.height = AutoSizeUtils.dp2px(this, 40f)
            logoTextView?.layoutParams = logoTextViewParams
            val buttonLayoutParam: ViewGroup.LayoutParams? = oneButton?.layoutParams
            val buttonParam: RelativeLayout.LayoutParams? = if (buttonLayoutParam is RelativeLayout.LayoutParams) {
                buttonLayoutParam
            } else {
                null
            }
            buttonParam?.apply {
                this.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
                // Passing 0 as the anchor removes any BELOW rule, so the 182dp top margin below
                // places the button from the parent's top edge.
                this.addRule(RelativeLayout.BELOW, 0)
            }
            if (buttonParam != null) buttonParam.width = AutoSizeUtils.dp2px(this, 150f)
            if (buttonParam != null) buttonParam.height = AutoSizeUtils.dp2px(this, 66f)
            oneButton?.layoutParams = buttonParam
            oneButton?.setMargins(0, AutoSizeUtils.dp2px(this, 182f), 0, 0)
            // Posted on the container itself, so the slogan size and margin are applied on a later
            // pass; the activity is checked again because it may be finishing by then.
            bottomConstraintLayout?.post {
                if (activity.isDestroyed || activity.isFinishing) return@post
                sloganTextView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                bottomConstraintLayout.setMargins(0, AutoSizeUtils.dp2px(this, 4f), 0, 0)
            }
            val privacyLayout = privacyCheckbox?.layoutParams
            privacyLayout?.width = AutoSizeUtils.dp2px(this, 18f)
            privacyLayout?.height = AutoSizeUtils.dp2px(this, 18f)
            privacyCheckbox?.layoutParams = privacyLayout
            privacyCheckbox?.gravity = Gravity.CENTER_VERTICAL
            privacyCheckbox?.setMargins(0, AutoSizeUtils.dp2px(this, 5f), 0, 0)
            relativeLayout?.setPadding(AutoSizeUtils.dp2px(this, 10f), 0, AutoSizeUtils.dp2px(this, 10f), 0)
            relativeLayout?.gravity = Gravity.CENTER_VERTICAL
            relativeLayout?.setMargins(0, 0, 0, AutoSizeUtils.dp2px(this, 10f))

            // The privacy box is reset to unchecked on every redraw, so the user must tick it
            // again after the page resumes.
            privacyCheckbox?.isChecked = false

            activity.findViewById<TextView>(R.id.shanyan_view_identify_tv)
                ?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            overLay?.visibility = View.GONE
            LoganUtils.logDebug("LoginPoemTransferActivity", "xx originDensity  $originDensity")
        }
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return ViewModelFactory.createLoginViewModelFactory()
    }

    override fun onStop() {
        super.onStop()
        LoganUtils.logDebug("LoginPoemTransferActivity", "onStop")
    }

    /**
     * Teardown clears the SDK's cached state and closes its page, and drops the UI config. It
     * swaps this activity's callbacks for the app-wide logger, which is registered only once per
     * process. It then unregisters from EventBus and clears the handler, so redraws already posted
     * cannot run after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        OneKeyLoginManager.getInstance().clearScripCache(this)
        authPageView?.run {
            customViews?.forEach {
                it[3] = null
            }
        }
        authPageView = null
        OneKeyLoginManager.getInstance().finishAuthActivity()
        MainApplication.instance.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
        if (!lifecycleLoggerRegistered) {
            lifecycleLoggerRegistered = true
            MainApplication.instance.registerActivityLifecycleCallbacks(ActivityLifecycleLogger())
        }
        EventBus.getDefault().unregister(this)
        uiHandler?.removeCallbacksAndMessages(null)
        uiHandler = null
    }

    private fun trackBindSuccess() {
        val name = AnalyticsTracker.buildParams(
            mutableMapOf(Pair("improve_information_method", "登录页"))
        )
        AnalyticsTracker.trackEvent(
            "bind_mobile_success",
            name
        )
    }

    /**
     * EventBus subscriber: any LoginSuccessEvent posted while this activity is registered finishes
     * it, whoever posts the event.
     */
    @Subscribe
    fun bindSuccess(event: LoginSuccessEvent) {
        finish()
    }

    /**
     * Chooses the next screen. An empty or null nickname means the profile is not filled in:
     * PoemScoreStore.isLoading is set, and the user goes to FillBabyInfoActivity if useNewLogin is
     * true or to SelectLevelActivity otherwise. Any non-empty nickname goes to /home/main.
     */
    private fun routeAfterLogin() {
        LoganUtils.logDebug("LoginPoemTransferActivity", "userInfo:${AuthManager.instance.userInfo2}")
        // Asks the SDK to finish its authorization activity before routing to the next screen.
        OneKeyLoginManager.getInstance().finishAuthActivity()
        LoganUtils.logDebug("LoginPoemTransferActivity", ConfigCache.instance.getNickName())
        if (TextUtils.isEmpty(ConfigCache.instance.getNickName())) {
            LoganUtils.logDebug("LoginPoemTransferActivity", "用户资料未填写")
            PoemScoreStore.isLoading = true
            if (AuthManager.instance.userInfo2?.useNewLogin == true) {
                LoganUtils.logDebug("LoginPoemTransferActivity", "使用新的注册流程")
                ARouter.getInstance().build("/ui/FillBabyInfoActivity").navigation(this)
            } else {
                LoganUtils.logDebug("LoginPoemTransferActivity", "使用旧的注册流程")
                ARouter.getInstance().build("/ui/SelectLevelActivity").navigation(this)
            }
        } else {
            LoganUtils.logDebug("LoginPoemTransferActivity", "用户资料已填写 ${ConfigCache.instance.userTag}")
            ARouter.getInstance().build("/home/main").navigation(this)
        }
    }

    /**
     * Builds the page config only if none exists yet, registers it for both theme slots and opens
     * the authorization page. Results arrive later through the two listeners, while an exception
     * thrown here sends the user to manual binding immediately.
     */
    private fun initAuthSdk() {
        try {
            if (authPageView == null) {
                authPageView = LoginBindConfig().buildPoemLoginConfig(
                    this,
                    BackClickListener(WeakReference(this))
                )
            }
            OneKeyLoginManager.getInstance()
                .setAuthThemeConfig(authPageView, authPageView)

            OneKeyLoginManager.getInstance().openLoginAuth(
                true,
                OpenLoginAuthListener(WeakReference(this)),
                OneKeyLoginListener(WeakReference(this))
            )
        } catch (e: Exception) {
            e.printStackTrace()
            LoganUtils.logDebug(
                "LoginPoemTransferActivity",
                "初始化出现异常:${e.message}  --->走手动绑定"
            )
            jumpToBindPhone()
        }
    }

    /**
     * Shared fallback for every failure path and for bind mode 1: it finishes the SDK page, routes
     * to the phone-binding screen and closes this activity.
     */
    private fun jumpToBindPhone() {
        OneKeyLoginManager.getInstance().finishAuthActivity()
        ARouter.getInstance().build("/login/PoemBindPhoneActivity").navigation(this)
        finish()
    }

}
