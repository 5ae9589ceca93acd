package com.baijiahulian.maodou.ui

import android.content.ContextWrapper
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.Device
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.TestBackend
import com.baijiahulian.maodou.home.HomeActivity
import com.baijiahulian.maodou.level.ui.SelectLevelActivity
import com.baijiahulian.maodou.level.ui.new_register.FillBabyInfoActivity
import com.baijiahulian.maodou.login.BindPhoneActivity
import com.baijiahulian.maodou.utils.AppInitializer
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.config.ConfigCache
import com.ixtavan.ei.user.AuthManager
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.valdenix.maodou.poetry.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The login and onboarding screens after the splash, each started where the app starts it. */
@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {
    private val backend get() = TestBackend.backend

    @Before
    fun device() {
        TestBackend.answer("/", "")
        Device.prepare()
    }

    /** The user agreed on an earlier start: the process sets the app up as MainApplication does. */
    private fun consented() {
        ConfigCache.instance.privateProtocol = true
        MainApplication.initialized = true
        AppInitializer.instance.initialize(MainApplication.instance)
    }

    /** Opens [path] from a screen of the app and waits for [screen] on top. */
    private fun open(path: String, screen: Class<*>, extras: Bundle = Bundle()) {
        ARouter.getInstance().build(path).with(extras).navigation()
        assertTrue(screen.simpleName, Device.settle { Device.top?.javaClass == screen })
    }

    @Test
    fun oneClickLoginIsRefusedSoThePoemFlowOffersThePhoneLogin() {
        open("/ui/LoginPoemTransferActivity", LoginAuthorizedActivity::class.java)
        assertTrue(BackendEnv.instance.apiUrl.endsWith("api.poem-app.example"))
    }

    /** After a first WeChat login without a phone: one-click bind is refused, so the SMS bind screen binds the phone. */
    @Test
    fun aFirstLoginBindsItsPhoneBySmsCodeWhenOneClickBindIsRefused() {
        val account = TestBackend.login("wx:union-a7")
        open("/ui/LoginTransferActivity", BindPhoneActivity::class.java, Bundle().apply { putBoolean("is_first", true) })
        assertTrue(Device.top!!.intent.getBooleanExtra("is_first", false))
        Device.type("inputPhoneNumberEditText", "13800000007")
        Device.tap("getVerificationCodeCountdown")
        assertTrue(Device.settle { backend.lastSmsCode("13800000007") != null })
        Device.type("inputVerificationCodeEditText", backend.lastSmsCode("13800000007")!!)
        Device.tap("bindPhoneNumberFinish")

        assertTrue(Device.settle { Device.top is FillBabyInfoActivity })
        assertEquals("13800000007", account.info["phone"].asString)
        assertEquals("13800000007", AuthManager.instance.userInfo2!!.phone)
    }

    /** Skipping the bind is offered unless the app type or the account's whether_phone makes it required. */
    @Test
    fun theBindScreenOffersSkipOnlyWhenThePhoneIsNotRequired() {
        TestBackend.login("wx:union-skip")
        listOf(Triple(1, 0, View.VISIBLE), Triple(1, 1, View.GONE), Triple(2, 0, View.GONE)).forEach { (appType, whetherPhone, skip) ->
            AuthManager.instance.setMAppType = appType
            AuthManager.instance.userInfo2!!.stgy.whether_phone = whetherPhone
            open("/ui/LoginTransferActivity", BindPhoneActivity::class.java)
            assertEquals("$appType/$whetherPhone", skip, Device.view("bindSkipButton").visibility)
            Device.top!!.finish()
        }
    }

    /** WeChat hands its user's agreement to the app's entry activity. */
    private fun weChatAgrees(openId: String, nickname: String) {
        val answer = SendAuth.Resp().apply {
            errCode = BaseResp.ErrCode.ERR_OK
            code = TestBackend.wechat.authorize(openId, nickname)
            state = "flaying_petals"
        }
        val wechatApp = object : ContextWrapper(Device.app) {
            override fun getPackageName() = "com.tencent.mm"
        }
        MMessageActV2.send(wechatApp, MMessageActV2.Args().apply {
            targetPkgName = Device.app.packageName
            content = "weixin://sendresp"
            bundle = Bundle().also { answer.toBundle(it); it.putString("wx_token_key", "com.tencent.mm.openapi.token") }
        })
    }

    @Test
    fun theLoginScreenLogsInWithTheAnswerWeChatDelivers() {
        consented()
        val login = Device.start(Intent(Device.app, LoginActivity::class.java))!!
        weChatAgrees("wx-open-9", "豆豆爸爸")
        assertTrue(Device.settle { Device.top is BindPhoneActivity })
        assertEquals("wx-open-9", AuthManager.instance.userInfo2!!.openId)
        login.finish() // it stays below, listening, until it goes
        Device.settle { login.isDestroyed }
    }

    @Test
    fun weChatLoginSaysWhenWeChatIsMissingAndLogsInWithTheAnswerWeChatDelivers() {
        consented()
        open("/terms/TermsActivity", TermsActivity::class.java)
        Device.tap("loginBtn")
        assertEquals(Device.app.getString(R.string.no_weixin), Device.toast)
        weChatAgrees("wx-open-8", "豆豆妈妈")
        assertTrue(Device.settle { Device.top is BindPhoneActivity })
        assertEquals("wx-open-8", AuthManager.instance.userInfo2!!.openId)
        assertEquals("豆豆妈妈", backend.accountFor("wx:union-wx-open-8").info["nickNameReal"].asString)
        // a new account: the same onboarding as after an SMS login (AppStartTest), the old flow
        Device.tap("bindSkipButton")
        assertTrue(Device.settle { Device.top is SelectLevelActivity })
    }

    /** The level list fails to load: the level screen shows the network error page, not a level step with nothing to choose. */
    @Test
    fun aLevelListThatFailsShowsTheNetworkErrorPage() {
        TestBackend.login("13800000016")
        TestBackend.answer("/api/feihua/v1/user/fetchUserLevelList", """{"code":"E0500","msg":"服务繁忙","data":null}""")
        try {
            open("/ui/SelectLevelActivity", SelectLevelActivity::class.java)
            val error = Device.app.getString(R.string.ei_network_error)
            assertTrue(Device.settle { Device.inside(Device.top!!.window.decorView).any { it is TextView && it.text == error && it.isShown } })
        } finally {
            TestBackend.forget("/api/feihua/v1/user/fetchUserLevelList")
        }
    }

    /** The new flow: nickname (next does nothing while it is empty), birthday wheel, sex, one submit, then the welcome. */
    @Test
    fun babyInfoTakesThreeStepsAndOneSubmit() {
        val account = TestBackend.login("13800000010")
        open("/ui/FillBabyInfoActivity", FillBabyInfoActivity::class.java)
        Device.tap("nickNextBtn")
        assertEquals(View.VISIBLE, Device.view("nickNameConstraintLayout").visibility)
        Device.type("nikeNameEditView", "小诗")
        Device.tap("nickNextBtn")
        Device.type("wheelView", "2020-3")
        Device.tap("birthdayNextBtn")
        Device.tap("girlBg")
        Device.tap("sexNextBtn")

        assertTrue(Device.settle { Device.top is TrainingCampActivity })
        assertEquals(listOf("小诗", "2020", "3", "2"), listOf("nickName", "year", "month", "Gender").map { account.info[it].asString })
        assertEquals("小诗", ConfigCache.instance.getNickName())
    }

    /** The other baby info screen saves what is picked and moves on like the first. */
    @Test
    fun babyInfoScreenSavesTheNicknameAndGender() {
        val account = TestBackend.login("13800000012")
        Device.start(Intent(Device.app, BabyInfoActivity::class.java))
        Device.type("nickNameEditText", "诗诗")
        Device.tap("boyRadioButton")
        Device.tap("saveButton")

        assertTrue(Device.settle { Device.top is HomeActivity || Device.top is TrainingCampActivity })
        assertEquals(listOf("诗诗", "1"), listOf("nickName", "Gender").map { account.info[it].asString })
    }
}
