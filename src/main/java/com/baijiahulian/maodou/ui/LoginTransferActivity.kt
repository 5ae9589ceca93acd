/*
 * Drives carrier one-key phone binding through the ShanYan SDK, falling back to the manual bind
 * screen on most failure paths. onCreate records the screen density and registers an
 * application-wide lifecycle callback. It may report phone info, then opens the SDK's
 * authorization page with listeners that hold this activity only weakly. When the SDK's auth
 * activity starts or resumes, the callback restores the density and manualDraw restyles that
 * activity's views. A token returned with code 1000 goes to bindPhone; on success the user is
 * routed onward, LoginSuccessEvent is posted and the activity finishes, while other outcomes call
 * startManualBind.
 */
package com.baijiahulian.maodou.ui

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.AnalyticsTracker
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.mvvm.MvvmActivity
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.common.utils.showToast
import com.ixtavan.ei.config.ConfigCache
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.ActivityLifecycleLogger
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.data.vo.BindPhoneToken
import com.baijiahulian.maodou.data.vo.BindPhoneVo
import com.baijiahulian.maodou.login.BindPhoneActivity
import com.baijiahulian.maodou.login.LoginSuccessEvent
import com.baijiahulian.maodou.utils.BindPhoneConfig
import com.baijiahulian.maodou.utils.ChannelHelper
import com.baijiahulian.maodou.utils.ViewModelFactory
import com.baijiahulian.maodou.viewmodel.LoginViewModel
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener as f
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener as g
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.chuanglan.shanyan_sdk.view.ShanYanOneKeyActivity
import com.thejuki.kformmaster.extensions.setMargins
import com.cmic.gen.sdk.view.GenLoginAuthActivity
import com.valdenix.maodou.poetry.R
import com.google.gson.Gson
import java.lang.ref.WeakReference
import kotlinx.android.synthetic.main.activity_login_transfer.*
import me.jessyan.autosize.utils.AutoSizeUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 一键登录跳转页面
 */
class LoginTransferActivity : MvvmActivity<LoginViewModel>() {

    /**
     * The layout supplies loadingCl and loadingAv, which setLoadingVisible toggles while this
     * screen sits under the auth page.
     */
    override fun getLayoutId(): Int =
        R.layout.activity_login_transfer

    /**
     * Density captured in onCreate before the SDK page opens; onActivityStarted and manualDraw
     * write it back into resources.displayMetrics. It stays 0 until onCreate runs.
     */
    private var originDensity = 0f

    override fun getViewModelFactory(): ViewModelProvider.Factory? =
        ViewModelFactory.createLoginViewModelFactory()

    /**
     * Built once by initOneKeyLogin and passed as both arguments of setAuthThemeConfig; onDestroy
     * clears slot 3 of each custom view entry and drops the reference.
     */
    private var authPageConfig: ShanYanUIConfig? = null


    companion object {

        private const val TAG = "LoginTransferActivity"

        /**
         * Lives in the companion, so the flag is per process: ActivityLifecycleLogger is
         * registered at most once, however many instances of this activity are destroyed.
         */
        private var lifecycleLoggerRegistered = false

        /**
         * Click handler handed to BindPhoneConfig for the auth page; the weak reference keeps the
         * SDK from holding this activity reachable through it.
         */
        class ManualBindClickListener(private val activityRef: WeakReference<LoginTransferActivity>) :
            View.OnClickListener {
            override fun onClick(v: View?) {

                if (activityRef.get() == null) {
                    return
                }
                activityRef.get()?.startManualBind()
            }
        }


        /**
         * Receives the one-key login result; code 1000 means result is JSON holding the phone
         * token, and every other code goes to manual binding.
         */
        class OneKeyLoginListener(private val activityRef: WeakReference<LoginTransferActivity>) :
            f {
            override fun getOneKeyLoginStatus(code: Int, result: String?) {
                val activity = activityRef.get() ?: return
                try {
                    LoganUtils.instance.logDebug(
                        TAG,
                        "OneKeyLoginListener code:$code result:${if (code == 1000) "******" else result}"
                    )
                    if (code == 1000) {
                        val bindToken = Gson().fromJson(
                            result,
                            BindPhoneToken::class.java
                        )
                        LoganUtils.instance.logDebug(TAG, "获取token成功")
                        // Sends the token to the server and handles the reply on the main thread:
                        // code "0" completes the bind, "U0009" shows the server message and then
                        // goes manual, any other code or a request error goes manual.
                        val bindDisposable = activity.mViewModel.bindPhone(bindToken.token)
                            .ioToMain()
                            .subscribe({
                                when (it.code) {
                                    "0" -> {
                                        val data = it.data as BindPhoneVo
                                        activityRef.get()?.trackBindSuccess()
                                        LoganUtils.instance.logDebug(TAG, "手机号:${data.phone}")
                                        // Updates the cached user info in place so later screens
                                        // see the bound phone number.
                                        val userInfo = AuthManager.instance.userInfo2
                                        userInfo?.phone = data.phone
                                        activityRef.get()?.routeAfterLogin()
                                        // This activity is itself subscribed through bindSuccess,
                                        // so it receives its own event and finishes there as well.
                                        EventBus.getDefault().post(LoginSuccessEvent())
                                        activityRef.get()?.finish()
                                    }
                                    "U0009" -> {
                                        if (!TextUtils.isEmpty(it.msg)) {
                                            showToast(it.msg)
                                        }
                                        activityRef.get()?.startManualBind()
                                    }
                                    else -> {
                                        LoganUtils.instance.logDebug(
                                            TAG, "接口code 不是0" +
                                                    "  -->走手动绑定"
                                        )
                                        activityRef.get()?.startManualBind()
                                    }

                                }
                            }, {
                                LoganUtils.instance.logDebug(
                                    TAG, "接口报错:${it.message}" +
                                            "  -->走手动绑定"
                                )
                                activityRef.get()?.startManualBind()
                            })

                        // Adds the subscription to the activity's mDisposable so it is disposed
                        // with the activity.
                        bindDisposable?.addTo(activityRef.get()!!.mDisposable)
                    } else {
                        LoganUtils.instance.logDebug(
                            TAG, "获取token失败 result:$result" +
                                    " -->走手动绑定"
                        )
                        activityRef.get()?.startManualBind()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    LoganUtils.instance.logDebug(
                        TAG, "OneKeyLoginListener出现异常:" + e.message +
                                "  -->走手动绑定"
                    )
                    activityRef.get()?.startManualBind()
                }
            }
        }


        /**
         * Reports whether the SDK could open the auth page; code 1000 does nothing and leaves the
         * outcome to OneKeyLoginListener, any other code goes to manual binding.
         */
        class AuthPageListener(private val activityRef: WeakReference<LoginTransferActivity>) :
            g {
            override fun getOpenLoginAuthStatus(code: Int, result: String?) {
                val activity = activityRef.get() ?: return
                try {
                    LoganUtils.instance.logDebug(TAG, "OpenLoginAuthListener code:$code result:$result")
                    if (code != 1000) {
                        LoganUtils.instance.logDebug(
                            TAG, "授权页拉起失败 code:$code" +
                                    "  -->走手动绑定"
                        )
                        activity.startManualBind()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    LoganUtils.instance.logDebug(
                        TAG, "OpenLoginAuthListener出现异常:" + e.message +
                                "  -->走手动绑定"
                    )
                    activity.startManualBind()
                }
            }
        }
    }


    /**
     * Registered on the whole application, so it sees every activity; only the SDK's two auth
     * activity types are acted on, and other activities are just logged.
     */
    private val activityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityResumed(activity: Activity) {
            LoganUtils.instance.logDebug(TAG, "onActivityResumed:$activity")


            // Every resume of the auth page reapplies the custom styling.
            if (activity is GenLoginAuthActivity || activity is ShanYanOneKeyActivity) {
                manualDraw()
            }

        }

        override fun onActivityStarted(activity: Activity) {
            LoganUtils.instance.logDebug(TAG, "onActivityStarted:$activity")
            if (activity is GenLoginAuthActivity || activity is ShanYanOneKeyActivity) {
                // Kept for manualDraw, which looks up views inside this activity.
                currentAuthActivity = activity
                LoganUtils.instance.logDebug(TAG, "GenLoginAuthActivity Started:${resources.displayMetrics.density}")
                // Only lowers the density; e.g. origin 2.0 with current 3.0 resets it to 2.0,
                // while a current value below the origin is left alone here (manualDraw resets it
                // unconditionally).
                if (originDensity < resources.displayMetrics.density) {
                    resources.displayMetrics.density = originDensity
                }
            }
        }

        override fun onActivityDestroyed(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            LoganUtils.instance.logDebug(TAG, "onActivityResumed:$activity")
            if (activity is GenLoginAuthActivity || activity is ShanYanOneKeyActivity) {
                // Records a page-view event once per creation of an auth activity.
                AnalyticsTracker.trackEvent("browse_login_bind_mobile", "")
            }
        }

        override fun onActivityStopped(activity: Activity) {
        }

    }


    /**
     * Latest auth activity seen in onActivityStarted; manualDraw checks isDestroyed and
     * isFinishing before touching it.
     */
    var currentAuthActivity: Activity? = null

    /**
     * Created during construction, so its posts run on the thread that built the activity;
     * onDestroy clears pending posts and nulls it, after which manualDraw posts nothing.
     */
    private var handler: Handler? = Handler()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed for bindSuccess; undone in onDestroy.
        EventBus.getDefault().register(this)
        LoganUtils.instance.logDebug(
            TAG, "onCreate:"
        )
        //记录原始密度，授权页显示时恢复
        originDensity = resources.displayMetrics.density
        LoganUtils.instance.logDebug(TAG, "originDensity:$originDensity")
        // Registered before initOneKeyLogin so the callbacks already exist when the SDK creates
        // its auth activity.
        MainApplication.instance.registerActivityLifecycleCallbacks(activityLifecycleCallbacks)

        val first = intent.getBooleanExtra("is_first", false)
        LoganUtils.instance.logDebug(TAG, "is first login $first")
        // Phone info is reported only on a first login and only when
        // ChannelHelper.logWalleChannel() returns true.
        if (first && ChannelHelper.logWalleChannel()) {
            reportPhoneInfo()
        }

        initOneKeyLogin()
    }

    /**
     * 上报手机信息
     */
    private fun reportPhoneInfo() {
        // Returns early when SplashActivity.encryptedInfo is null; otherwise it saves the info,
        // and the three singleton handlers receive the outcome.
        LoganUtils.instance.logDebug(TAG, "phoneInfo : ${SplashActivity.encryptedInfo}")
        SplashActivity.encryptedInfo ?: return
        val reportPhoneInfoDisposable = mViewModel.saveUserInfo(SplashActivity.encryptedInfo!!)
            .ioToMain()
            .subscribe(ReportPhoneSuccessConsumer, ReportPhoneErrorConsumer, ReportPhoneCompleteAction)
        reportPhoneInfoDisposable.addTo(mDisposable)
    }

    override fun onResume() {
        super.onResume()
        // The loading animation shows only while this activity is in the foreground and stops when
        // it pauses, for example when the auth page covers it.
        setLoadingVisible(true)
    }

    override fun onPause() {
        super.onPause()
        setLoadingVisible(false)
    }


    override fun onStop() {
        super.onStop()
        LoganUtils.instance.logDebug(TAG, "onStop")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases SDK state in order: clear its cache, detach the custom views from the config,
        // then close the auth page if it is still open.
        OneKeyLoginManager.getInstance().clearScripCache(this)
        authPageConfig?.customViews?.forEach { baseUIConfig -> baseUIConfig[3] = null }
        authPageConfig = null
        OneKeyLoginManager.getInstance().finishAuthActivity()


        MainApplication.instance.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks)
        // After removing its own callbacks, this installs ActivityLifecycleLogger, guarded by the
        // static flag so it is registered only once.
        if (!lifecycleLoggerRegistered) {
            lifecycleLoggerRegistered = true
            MainApplication.instance.registerActivityLifecycleCallbacks(ActivityLifecycleLogger())
        }

        EventBus.getDefault().unregister(this)
        // Drops any pending manualDraw work so it cannot run after destruction.
        handler?.removeCallbacksAndMessages(null)
        handler = null

    }

    private fun trackBindSuccess() {
        val map = hashMapOf<String, String>()
        // Tags the bind as done from the login page.
        map["improve_information_method"] = "登录页"
        AnalyticsTracker.trackEvent("bind_mobile_success", AnalyticsTracker.buildParams(map))
    }


    /**
     * Builds the auth page config lazily, applies it, and opens the auth page; any exception
     * thrown here goes straight to manual binding.
     */
    private fun initOneKeyLogin() {
        try {
            if (authPageConfig == null) {
                authPageConfig = BindPhoneConfig().buildBindPhoneConfig(this, ManualBindClickListener(WeakReference(this)))
            }
            OneKeyLoginManager.getInstance().setAuthThemeConfig(authPageConfig, authPageConfig)
            OneKeyLoginManager.getInstance().openLoginAuth(true, AuthPageListener(WeakReference(this)), OneKeyLoginListener(WeakReference(this)))
        } catch (e: Exception) {
            e.printStackTrace()
            LoganUtils.instance.logDebug(
                TAG, "初始化出现异常:" + e.message +
                        "  --->走手动绑定"
            )
            startManualBind()
        }
    }

    /**
     * Common fallback for listeners, the auth page's click handler and init failures: closes the
     * SDK page, forwards is_first to BindPhoneActivity and finishes this activity.
     */
    private fun startManualBind() {
        OneKeyLoginManager.getInstance().finishAuthActivity()
        val isFirst = intent.getBooleanExtra("is_first", false)
        startActivity(BindPhoneActivity.newIntent(this,isFirst))
        finish()

    }


    private fun setLoadingVisible(visible: Boolean) {
        if (visible) {
            loadingCl.visibility = View.VISIBLE
            // The asset folder and animation are set again on every show, since hiding only
            // cancels the animation.
            loadingAv.setImageAssetsFolder("images")
            loadingAv.setAnimation("lottie_loading.json")
            loadingAv.playAnimWithoutSystemScaleValue(loadingAv)
        } else {
            loadingCl.visibility = View.GONE
            loadingAv.cancelAnimation()
        }
    }

    /**
     * 手动调整授权页控件的样式和布局
     */
    private fun manualDraw() {
        LoganUtils.instance.logDebug(TAG, "manualDraw")
        // Posted to the handler so the styling runs as a later message; density is restored first,
        // before any view is resized.
        handler?.post {
            resources.displayMetrics.density = originDensity
            val ref = currentAuthActivity
            ref ?: return@post

            // The auth activity may have closed between the post and its run.
            if (ref.isDestroyed || ref.isFinishing) {
                return@post
            }
            // Views are looked up by ID in the SDK's activity; any of them may be missing, hence
            // the null-safe calls throughout.
            val bindTitleTextView =
                ref.findViewById<TextView>(R.id.bindTitleTextView)
            val phoneIconImageView =
                ref.findViewById<ImageView>(R.id.phoneIconImageView)
            val otherBindTextView =
                ref.findViewById<TextView>(R.id.otherBindTextView)
            val bottomConstraintLayout =
                ref.findViewById<ConstraintLayout>(R.id.bottomConstraintLayout)
            val transparentView = ref.findViewById<View>(R.id.transparentView)
            val overLay = ref.findViewById<View>(R.id.overLay)

            val shanyanViewTvPerCode = ref.findViewById<TextView>(R.id.shanyan_view_tv_per_code)
            val shanyanViewBtOneKeyLogin =
                ref.findViewById<TextView>(R.id.shanyan_view_bt_one_key_login)
            val shanyanViewPrivacyCheckboxRootlayout =
                ref.findViewById<RelativeLayout>(R.id.shanyan_view_privacy_checkbox_rootlayout)
            val shanyanViewPrivacyCheckbox =
                ref.findViewById<CheckBox>(R.id.shanyan_view_privacy_checkbox)

            val shanyanViewPrivacyInclude =
                ref.findViewById<RelativeLayout>(R.id.shanyan_view_privacy_include)


            shanyanViewPrivacyInclude?.setMargins(
                0,
                0,
                0,
                AutoSizeUtils.dp2px(this, 10 / 2f)
            )

            bindTitleTextView?.textSize = 25f
            bindTitleTextView?.text = "绑定手机号"
            bindTitleTextView?.let {
                it.setMargins(0, AutoSizeUtils.dp2px(this, 90 / 2f), 0, 0)
            }

            phoneIconImageView?.setImageResource(R.drawable.phone_icon)
            val imgLP =
                phoneIconImageView?.layoutParams

            imgLP?.width = AutoSizeUtils.dp2px(this, 134 / 2f)
            imgLP?.height = AutoSizeUtils.dp2px(this, 134 / 2f)
            phoneIconImageView?.layoutParams = imgLP

            phoneIconImageView?.let {
                it.setMargins(0, AutoSizeUtils.dp2px(this, 186 / 2f), 0, 0)
            }

            val transparentViewLP =
                transparentView?.layoutParams
            transparentViewLP?.height = AutoSizeUtils.dp2px(this, 150 / 2f)
            transparentView?.layoutParams = transparentViewLP

            // Safe cast: if the parent is not a RelativeLayout, the rule and height changes below
            // are skipped but the margin and text size still apply.
            val carrierNumberLP =
                shanyanViewTvPerCode?.layoutParams as? RelativeLayout.LayoutParams


            shanyanViewTvPerCode?.setMargins(
                0,
                AutoSizeUtils.dp2px(this, 370 / 2f),
                0,
                0
            )
            shanyanViewTvPerCode?.textSize = 22f
            carrierNumberLP?.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            // Passing 0 removes bottom alignment, so the number is placed by its 185dp top margin
            // from the parent top.
            carrierNumberLP?.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0)

            carrierNumberLP?.height = AutoSizeUtils.dp2px(this, 80 / 2f)
            shanyanViewTvPerCode?.layoutParams = carrierNumberLP

            val btnLP =
                shanyanViewBtOneKeyLogin?.layoutParams as? RelativeLayout.LayoutParams
            btnLP?.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            // Clears any BELOW anchor so the button is placed by its 230dp top margin instead of
            // under another view.
            btnLP?.addRule(RelativeLayout.BELOW, 0)
            btnLP?.width = ViewGroup.LayoutParams.WRAP_CONTENT

            shanyanViewBtOneKeyLogin?.layoutParams = btnLP

            shanyanViewBtOneKeyLogin?.setPadding(
                AutoSizeUtils.dp2px(this, 10f),
                AutoSizeUtils.dp2px(this, 10 / 2f),
                AutoSizeUtils.dp2px(this, 10f),
                AutoSizeUtils.dp2px(this, 10 / 2f)
            )

            shanyanViewBtOneKeyLogin?.setMargins(
                0,
                AutoSizeUtils.dp2px(this, 460 / 2f),
                0,
                0
            )

            // Deferred again so the one-key button's laid-out width and height can be read.
            bottomConstraintLayout?.post {

                if (ref.isDestroyed || ref.isFinishing) {
                    return@post
                }
                otherBindTextView?.textSize = 18f
                val otherBtnLP = otherBindTextView?.layoutParams
                LoganUtils.instance.logDebug(
                    TAG,
                    "btnLP?.width:${shanyanViewBtOneKeyLogin?.width} btnLP?.height:${shanyanViewBtOneKeyLogin?.height}"
                )
                // If the one-key button is absent, this returns before the height line; otherwise
                // the other-bind button copies its exact size.
                otherBtnLP?.width = shanyanViewBtOneKeyLogin?.width ?: return@post
                otherBtnLP?.height = shanyanViewBtOneKeyLogin.height

                otherBindTextView?.layoutParams = otherBtnLP
                otherBindTextView?.setPadding(
                    AutoSizeUtils.dp2px(this, 10f),
                    AutoSizeUtils.dp2px(this, 10 / 2f),
                    AutoSizeUtils.dp2px(this, 10f),
                    AutoSizeUtils.dp2px(this, 10 / 2f)
                )
                bottomConstraintLayout?.let {
                    it.setMargins(0, AutoSizeUtils.dp2px(this, 32 / 2f), 0, 0)
                }
            }


            val checkParams =
                shanyanViewPrivacyCheckbox?.layoutParams

            // 18dp square checkbox with a 10dp top margin.
            checkParams?.width = AutoSizeUtils.dp2px(this, 18f)
            checkParams?.height = AutoSizeUtils.dp2px(this, 18f)
            shanyanViewPrivacyCheckbox?.layoutParams = checkParams
            shanyanViewPrivacyCheckbox?.setMargins(
                0,
                AutoSizeUtils.dp2px(this, 10f),
                0,
                0
            )

            shanyanViewPrivacyCheckboxRootlayout?.setPadding(
                AutoSizeUtils.dp2px(this, 10f), 0, AutoSizeUtils.dp2px(this, 10f), 0
            )


            // The SDK overlay is hidden once restyling is complete.
            overLay?.visibility = View.GONE
            LoganUtils.instance.logDebug(TAG, "xx originDensity  $originDensity")
        }

    }


    /**
     * Finishes on any LoginSuccessEvent, including the one this activity posts after binding.
     */
    @Subscribe
    fun bindSuccess(event: LoginSuccessEvent) {
        finish()
    }

    /**
     * An empty nickname means the profile is unfilled. The registration screen then depends on
     * userInfo2.useNewLogin; null info takes the old flow. With a filled profile the user goes to
     * the home route.
     */
    private fun routeAfterLogin() {
        OneKeyLoginManager.getInstance().finishAuthActivity()
        LoganUtils.instance.logDebug(TAG, ConfigCache.instance.getNickName())
        if (TextUtils.isEmpty(ConfigCache.instance.getNickName())) {
            LoganUtils.instance.logDebug(TAG, "用户资料未填写")
            val info = AuthManager.instance.userInfo2
            if (info != null && info.useNewLogin) {
                LoganUtils.instance.logDebug(TAG, "使用新的注册流程")
                ARouter.getInstance().build("/ui/FillBabyInfoActivity").navigation(this)
            } else {
                LoganUtils.instance.logDebug(TAG, "使用旧的注册流程")
                ARouter.getInstance().build("/ui/SelectLevelActivity").navigation(this)
            }
        } else {
            LoganUtils.instance.logDebug(TAG, "用户资料已填写 " + ConfigCache.instance.userTag)

            ARouter.getInstance().build("/home/main").navigation(this)
        }
    }


}
