/*
 * Sets up the app's third-party services once at startup, through one shared instance whose
 * initialize stores the Application in a field and then runs each service's setup in a fixed
 * order. The order carries dependencies: the logging helper is configured before the steps that
 * log, and GrowingIO is started with data collection off before initGrowingIOUser turns collection
 * back on and sets the channel and user. The private steps read the stored Application, mostly
 * with !!, so they only work after initialize has assigned it. Pay, Umeng, WeChat and speech
 * evaluation are set up after that, each from that same Application.
 */
package com.baijiahulian.maodou.utils

import android.app.Application
import android.content.IntentFilter
import android.provider.Settings
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.http.CommonParams
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.config.ConfigCache
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.lib.log.FileLogger
import com.ixtavan.lib.speech.SpeechSdk
import com.ixtavan.lib.speech.http.HttpSettings
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.common.AppConfigStore
import com.baijiahulian.pay.sdk.BJPayConst
import com.baijiahulian.pay.sdk.PaySdk
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.chuanglan.shanyan_sdk.listener.InitListener
import com.facebook.soloader.SoLoader
import com.valdenix.maodou.poetry.wxapi.WxConfig
import com.growingio.android.sdk.collection.Configuration
import com.growingio.android.sdk.collection.GrowingIO
import com.meituan.android.walle.WalleChannelReader
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import java.io.File

/**
 * 项目初始化
 */
class AppInitializer {
    companion object {
        /**
         * SYNCHRONIZED mode makes threads that read instance at the same moment wait for one
         * construction, so only one AppInitializer is ever built.
         */
        private val lazyInstance = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            AppInitializer()
        }

        val instance: AppInitializer by lazyInstance
    }

    /**
     * Null until initialize assigns it; every private setup step runs only from initialize, after
     * this assignment.
     */
    private var application: Application? = null

    fun initialize(application: Application) {
        this.application = application
        // An existing device ID is kept; ANDROID_ID is written only when none is set or it is
        // empty.
        if (CommonParams.did.isNullOrEmpty()) {
            CommonParams.setDeviceId(
                Settings.System.getString(AppConfig.getApplication().contentResolver, Settings.Secure.ANDROID_ID)
            )
        }
        // Pre-initialises Umeng with the Walle channel of the installed package; the full
        // UMConfigure.init runs later in initUmeng.
        UMConfigure.preInit(application, "YOUR_UMENG_APP_KEY", WalleChannelReader.getChannel(application))
        SoLoader.init(application, false)
        // Runs first among the setup steps so LoganUtils is configured before initWeChat and the
        // one-key-login callback log through it.
        initCommonSdk()
        // initGrowingIOUser must follow both this start and initOneKeyLogin, since it re-enables
        // the collection that the configuration here turns off.
        initGrowingIO()
        initOneKeyLogin()
        initGrowingIOUser()
        initPaySdk()
        initUmeng()
        initWeChat()
        initSpeechEval()
    }

    private fun initGrowingIO() {
        // Starts with data collection and every device identifier switched off; nothing is
        // collected until initGrowingIOUser enables it.
        val configuration = Configuration()
            .trackAllFragments()
            .disableDataCollect() // 禁用数据收集
            .setAndroidIdEnable(false)// Android Id 是否收集
            .setImeiEnable(false)// Imei是否收集
            .setAndroidIdEnable(false)// Android Id 是否收集
            .setGoogleAdIdEnable(false)// GoogleAdId 是否收集
            .setOAIDEnable(false)//OAID是否收集
            .setReadClipBoardEnable(false)// 读取剪切板
            .setTestMode(false)
            .setDebugMode(false)

        // The channel comes from Walle and is null if application is null.
        GrowingIO.startWithConfiguration(
            application,
            configuration.setChannel(application?.let { it1 -> WalleChannelReader.getChannel(it1) })
        )
    }

    private fun initCommonSdk() {
        val context = application!!.applicationContext
        LoganUtils.init(
            context, false, "com.valdenix.maodou.poetry",
            AuthManager.instance.userId, AuthManager.instance.deviceId, "1",
            "3.1.0"
        )
        // A failure reading the log retention days is only printed, so startup continues with
        // LoganUtils as init left it.
        try {
            LoganUtils.configure(ConfigCache.instance.logCacheDays)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initOneKeyLogin() {
        val nowTime = System.currentTimeMillis()
        // The singleton OneKeyLoginCallback receives the init result code and message.
        OneKeyLoginManager.getInstance().init(application, "YOUR_SHANYAN_APP_ID", OneKeyLoginCallback)
    }

    /**
     * 初始化GrowIO用户
     */
    private fun initGrowingIOUser() {
        // Returns without touching GrowingIO if initialize has not stored an Application.
        val context: Application = application ?: return
        GrowingIO.getInstance().enableDataCollect() // 重新启动数据收集
        val growingIO = GrowingIO.getInstance()
            .setAndroidIdEnable(true)// Android Id 是否收集
            .setImeiEnable(true)// Imei是否收集
            .setChannel(context.applicationContext?.let { WalleChannelReader.getChannel(it) })
        // A GrowingIO user ID is set only when the logged-in user info has a non-empty userId;
        // otherwise tracking stays anonymous.
        if (!AuthManager.instance.userInfo2?.userId.isNullOrEmpty()) {
            GrowingIO.getInstance().setUserId(AuthManager.instance.userInfo2?.userId)
        }
    }

    private fun initPaySdk() {
        val type: BJPayConst.EnvironmentType
        val logEnable: Boolean
        // An environment of 0 or 1 selects the test pay environment with logging. Any other value
        // selects online with logging off.
        if (AppConfigStore.environment == 0 || AppConfigStore.environment == 1) {
            type = BJPayConst.EnvironmentType.TYPE_TEST
            logEnable = true
        } else {
            type = BJPayConst.EnvironmentType.TYPE_ONLINE
            logEnable = false
        }
        // Environment, account and logging are all set on PaySdk before PaySdk.init is called.
        PaySdk.setEnvironmentType(type)
        PaySdk.setAccount(64, "YOUR_PAY_APP_KEY")
        PaySdk.setLogEnable(logEnable)
        PaySdk.init(application!!)
    }

    private fun initUmeng() {
        application!!.let {
            UMConfigure.init(it, "YOUR_UMENG_APP_KEY", WalleChannelReader.getChannel(it), UMConfigure.DEVICE_TYPE_PHONE, "")
            // Signs the Umeng analytics profile in with the current AuthManager user ID.
            MobclickAgent.onProfileSignIn(AuthManager.instance.userId)
        }
    }

    private fun initWeChat() {
        // 微信初始化
        MainApplication.wxApi = WXAPIFactory.createWXAPI(application, WxConfig.getAppId(), true)
        // Registers with the same app ID the API object was created with.
        MainApplication.wxApi.registerApp(WxConfig.getAppId())
        // The receiver is registered on MainApplication.instance rather than on the stored
        // application field.
        MainApplication.instance.registerReceiver(
            MainApplication.wxRegisterReceiver,
            IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP")
        )
        LoganUtils.logDebugMessage(WxConfig.getAppId())
    }

    private fun initSpeechEval() {
        SpeechSdk.init(
            application!!,
            "YOUR_SPEECH_APP_ID"
        )
        // externalCacheDir can be null; File with a null parent treats the name alone as a
        // relative path.
        val externalFilesDir: File? = application!!.externalCacheDir
        val logFile = File(externalFilesDir, "speech-eval.log")
        val logger = FileLogger(logFile)
        SpeechSdk.setLogger(logger)
        // The evaluation service is on the backend host the app is set to (BackendEnv).
        HttpSettings.setServerUrl(BackendEnv.instance.apiUrl.replaceFirst("http", "ws") + "/evaluate")
        SpeechSdk.setDebug(false)
    }

    private object OneKeyLoginCallback : InitListener {
        override fun getInitStatus(i: Int, s: String?) {
            LoganUtils.logDebug("App", "code:" + i + "  result:" + s)
            // Every result is logged; code 1022 gets one extra debug line.
            if (i == 1022) {
                LoganUtils.logDebug("App", "成功")
            }
        }
    }

}
