package com.baijiahulian.maodou.ui

import android.os.Looper
import android.provider.Settings
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.TestBackend
import com.baijiahulian.maodou.dialog.PrivateProtocolDialogFragment
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.config.ConfigCache
import com.ixtavan.lib.speech.http.HttpSettings
import com.valdenix.maodou.poetry.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /** The splash's requests go to the shared test backend (it must come before RetrofitClient.instance). */
    @Before
    fun backend() {
        TestBackend.answer("/", "")
    }

    /** Consent lives on in ConfigCache across tests; the next app start must ask again. */
    @After
    fun forgetConsent() {
        ConfigCache.instance.privateProtocol = false
    }

    @Test
    fun launcherStartsOnTheAppsOwnApplicationAndAsksForPrivacyConsentFirst() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MainApplication)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)

        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(splash.isFinishing)
        assertNotNull(splash.supportFragmentManager.findFragmentByTag("PrivateProtocolDialogFragment") as? PrivateProtocolDialogFragment)
    }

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
        // the speech service's URL comes from the API URL at consent (the audit answer may change it later)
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
}
