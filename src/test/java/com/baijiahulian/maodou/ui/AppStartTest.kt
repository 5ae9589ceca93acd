/*
 * Runs the app's start paths under Robolectric: launcher and SMS links to SplashActivity, the
 * privacy consent dialog and its buttons, where the splash routes a logged-in user, and a new
 * user's SMS login and onboarding through to HomeActivity. Each test begins with TestBackend
 * answered and Device.prepare run. Device.settle polls a condition and returns whether it held, so
 * every wait is wrapped in assertTrue. Accounts, SMS codes and stored fields are read back from
 * TestBackend.backend, so the tests check what the app sent as well as which screen shows.
 */
package com.baijiahulian.maodou.ui

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import android.provider.Settings
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.Device
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.TestBackend
import com.baijiahulian.maodou.dialog.PrivateProtocolDialogFragment
import com.baijiahulian.maodou.home.HomeActivity
import com.baijiahulian.maodou.learntools.ui.PictureHomeActivity
import com.baijiahulian.maodou.radio.manager.RadioPlayManager
import com.baijiahulian.maodou.radio.poem.RadioPoemActivity
import com.baijiahulian.maodou.radio.poem.RadioPoemService
import com.baijiahulian.maodou.level.ui.SelectLevelActivity
import com.baijiahulian.maodou.level.ui.new_register.FillBabyInfoActivity
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.config.ConfigCache
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import com.ixtavan.lib.speech.http.HttpSettings
import com.valdenix.maodou.poetry.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import kotlin.reflect.KClass

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /** A fresh install; the splash's requests go to the shared test backend (before RetrofitClient.instance). */
    @Before
    fun backend() {
        TestBackend.answer("/", "")
        Device.prepare()
    }

    @Test
    fun anSmsLinkOpensTheSplash() {
        // The intent names no class, so the assertion below checks that this scheme, host and
        // BROWSABLE category resolve to SmsLinkActivity; the splash must then follow without
        // further input.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("maodoupoetry://open?opensource=sms&scene=renew")).addCategory(Intent.CATEGORY_BROWSABLE)
        assertTrue(Device.start(link) is SmsLinkActivity)
        assertTrue(Device.settle { Device.top is SplashActivity })
    }

    @Test
    fun launcherStartsOnTheAppsOwnApplicationAndAsksForPrivacyConsentFirst() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MainApplication)
        // Takes the launch entry from the package manager, so the check covers the activity the
        // manifest declares rather than a class picked by the test.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)

        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        // Idling the main looper lets posted work run, such as the dialog fragment's transaction,
        // before the fragment lookup.
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(splash.isFinishing)
        // The as? cast together with assertNotNull fails both when the tag is missing and when it
        // holds another fragment type.
        assertNotNull(splash.supportFragmentManager.findFragmentByTag("PrivateProtocolDialogFragment") as? PrivateProtocolDialogFragment)
    }

    /**
     * Shared set-up for the consent tests, returning a launched splash and its dialog; the plain
     * cast throws at once if the dialog was not shown.
     */
    private fun consentDialog(): Pair<SplashActivity, PrivateProtocolDialogFragment> {
        val app = RuntimeEnvironment.getApplication()
        val splash = Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return splash to splash.supportFragmentManager.findFragmentByTag("PrivateProtocolDialogFragment") as PrivateProtocolDialogFragment
    }

    @Test
    fun agreeingStoresConsentAndInitialisesTheAppWithItsOwnServiceUrls() {
        val (splash, dialog) = consentDialog()
        // a device has an ANDROID_ID, which the app reads once consent is given
        Settings.Secure.putString(splash.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        // Read before the click, because the expected speech url is derived from it: the first
        // "http" becomes "ws" and "/evaluate" is appended, so an https api url turns into a wss
        // one.
        val apiUrl = BackendEnv.instance.apiUrl
        dialog.requireView().findViewById<android.view.View>(R.id.agreeBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(ConfigCache.instance.privateProtocol)
        assertFalse(splash.isFinishing)
        assertEquals(apiUrl.replaceFirst("http", "ws") + "/evaluate", HttpSettings.getServerUrl())
    }

    @Test
    fun decliningClosesTheAppWithoutConsent() {
        val (splash, dialog) = consentDialog()
        dialog.requireView().findViewById<android.view.View>(R.id.exitBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(ConfigCache.instance.privateProtocol)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun theConsentsPolicyLinksOpenTheirPagesInTheWebView() {
        val (splash, dialog) = consentDialog()
        val text = dialog.requireView().findViewById<TextView>(R.id.privateProtocolTv).text as Spanned
        // Each clickable span in the policy text is tapped in turn and the intent it started is
        // collected; map keeps span order, so the first must open the protocol page and the second
        // the policy page.
        val pages = text.getSpans(0, text.length, ClickableSpan::class.java).map {
            Thread.sleep(600) // the app takes one tap per 500 ms
            it.onClick(dialog.requireView())
            shadowOf(splash).nextStartedActivity
        }
        assertEquals(listOf(WebViewActivity::class.java.name, WebViewActivity::class.java.name), pages.map { it.component!!.className })
        assertEquals(listOf(TermsActivity.getProtocolUrl(), TermsActivity.getPolicyUrl()), pages.map { it.getStringExtra(WebViewActivity.ARG_PAGE_URL) })
    }

    /** Where the splash sends a logged-in user: profile screens while the nickname is empty, the phone rule, else home. */
    @Test
    fun theSplashRoutesALoggedInUserByNicknameAndPhone() {
        // Each entry pairs the expected screen with an edit to a complete user. An empty nickname
        // leads to FillBabyInfoActivity, or to SelectLevelActivity when useNewLogin is false. An
        // empty phone leads home when stgy.whether_phone is 0 and to LoginAuthorizedActivity when
        // it is 1.
        mapOf<KClass<*>, UserInfo.() -> Unit>(
            FillBabyInfoActivity::class to { nickName = "" },
            SelectLevelActivity::class to { nickName = ""; useNewLogin = false },
            HomeActivity::class to { phone = ""; stgy.whether_phone = 0 },
            LoginAuthorizedActivity::class to { phone = ""; stgy.whether_phone = 1 },
        ).forEach { (screen, user) ->
            Device.prepare()
            // Consent is set on each round so the splash goes straight to routing instead of
            // showing the dialog.
            ConfigCache.instance.privateProtocol = true
            TestBackend.login("13800000003")
            // The defaults are written first and the entry's lambda runs last through apply(user),
            // so only the fields it sets differ from a complete profile.
            AuthManager.instance.userInfo2!!.apply { nickName = "豆豆"; phone = "13800000003" }.apply(user)
            Device.launch()
            // The class's simple name is the assertion message, so a failure names the entry that
            // broke.
            assertTrue(screen.simpleName, Device.settle { Device.top?.javaClass == screen.java })
        }
    }

    /** An SMS link opens the splash again; the app, set up by the first splash, is not set up twice. */
    @Test
    fun anSmsLinkOpensTheSplashWithoutSettingTheAppUpAgain() {
        ConfigCache.instance.privateProtocol = true
        // With consent given but no login, the first launch sets the app up and ends on the login
        // screen.
        Device.launch()
        assertTrue(Device.settle { Device.top is LoginAuthorizedActivity })
        // assertSame below requires the second splash to leave this very object in place.
        val wechat = MainApplication.wxApi
        Device.start(Intent(Intent.ACTION_VIEW, Uri.parse("poem://open?opensource=sms&scene=renew")).setClass(Device.app, SmsLinkActivity::class.java))
        assertTrue(Device.settle { Device.top is SplashActivity })
        assertTrue(MainApplication.initialized)
        assertSame(wechat, MainApplication.wxApi)
    }

    /** The start job: launcher, consent, SMS login with the code the stand-in sent, baby info, level, welcome, home. */
    @Test
    fun aNewUserGoesFromTheLauncherThroughSmsLoginBabyInfoAndLevelToHome() {
        // No consent is stored yet, so the launch shows the dialog, and the agree tap lets the
        // start go on.
        Device.launch()
        Device.tap("agreeBtn")
        assertTrue(Device.settle { Device.top is LoginAuthorizedActivity })
        val code = smsCodeFor("13800000001")
        Device.type("authorizedCodeEditText", code)
        Device.tap("authorizedLoginBtn")
        assertTrue(Device.settle { Device.top is SelectLevelActivity })
        Device.type("nikeNameEditView", "豆豆")
        // The wheel gets a year and month as one text; the account later holds them as separate
        // year and month fields.
        Device.type("wheelView", "2019-6")
        Device.tap("nextBtnLayout")
        // Both steps run inside SelectLevelActivity; the second shows up as the fragment tagged
        // selectLevelFragment, so the wait checks for that fragment rather than for the activity.
        assertTrue(Device.settle { (Device.top as SelectLevelActivity).supportFragmentManager.findFragmentByTag("selectLevelFragment") != null })
        Device.tap("nextBtnLayout")
        assertTrue(Device.settle { Device.top is TrainingCampActivity })
        Device.tap("startButton")
        assertTrue(Device.settle { Device.top is HomeActivity })

        // The account the backend holds must carry what the screens entered (nickname, 2019 and 6
        // from the wheel, userLevel 2), and the app's token must be that account's utoken.
        val account = TestBackend.backend.accountFor("13800000001").info
        assertEquals(listOf("豆豆", "2019", "6", "2"), listOf("nickName", "year", "month", "userLevel").map { account[it].asString })
        assertEquals(account["utoken"].asString, AuthManager.instance.getToken)
    }

    /** The device binds each service for its own intent: the picture-book home takes its music service's binder. */
    @Test
    fun thePictureBookHomeBindsItsMusicServiceOnTheDevice() {
        TestBackend.login("13800000009")
        Device.start(Intent(Device.app, PictureHomeActivity::class.java))
        // bgMusicBinder is read by reflection from the top activity, and the wait holds until it
        // is set.
        assertTrue(Device.settle(1000) { Device.top is PictureHomeActivity && ReflectionHelpers.getField<MusicBinder?>(Device.top, "bgMusicBinder") != null })
    }

    /** The device starts the poem radio's service when its screen asks: opened by its route, it plays its first poem to the end and moves on. */
    @Test
    fun thePoemRadioOpenedByItsRoutePlaysItsFirstPoemToTheEndAndMovesOn() {
        TestBackend.login("13800000010").info.addProperty("userLevel", 2)
        ARouter.getInstance().build("/radio/ui/RadioPoemActivity").navigation()
        assertTrue(Device.settle { Device.top is RadioPoemActivity && RadioPoemService.isRunning })
        // Given a far larger bound than the other waits, because the current id becomes 302 only
        // after the first poem has played to its end.
        assertTrue(Device.settle(30000) { RadioPlayManager.getInstance().currentId() == 302 })
        assertEquals("春晓", (Device.view("radioTitle") as TextView).text.toString())
    }

    /** Asks the login screen for a code to [phone] and returns the one the stand-in sent. */
    private fun smsCodeFor(phone: String): String {
        Device.type("authorizedPhoneEditText", phone)
        Device.tap("authorizedSendCodeBtn")
        assertTrue(Device.settle { TestBackend.backend.lastSmsCode(phone) != null })
        return TestBackend.backend.lastSmsCode(phone)!!
    }

    /** A phone of the wrong length gets no code; a wrong code is refused with the message and the login screen stays. */
    @Test
    fun aWrongSmsCodeIsRefusedWithTheMessageAndTheLoginScreenStays() {
        ARouter.getInstance().build("/login/PoemBindPhoneActivity").navigation()
        assertTrue(Device.settle { Device.top is LoginAuthorizedActivity })
        // Nine digits, one fewer than the phone numbers used elsewhere, so the screen must refuse
        // it on its own: a toast appears and the backend records no code.
        Device.type("authorizedPhoneEditText", "1380000000")
        Device.tap("authorizedSendCodeBtn")
        assertEquals("请输入正确的手机号", Device.toast)
        assertNull(TestBackend.backend.lastSmsCode("1380000000"))
        // Makes a code that differs from the real one yet keeps four digits, for example 0042
        // becomes 0043 and 9999 wraps to 0000.
        val wrong = ((smsCodeFor("13800000002").toInt() + 1) % 10000).toString().padStart(4, '0')
        Device.type("authorizedCodeEditText", wrong)
        Device.tap("authorizedLoginBtn")

        // Unlike the length check above, this toast is awaited with settle rather than read at
        // once, because the login request has to finish first.
        assertTrue(Device.settle { Device.toast == "验证码错误" })
        assertTrue(Device.top is LoginAuthorizedActivity)
        assertFalse(AuthManager.instance.isLoggedIn)
    }
}
