/*
 * Checks app-wide plumbing under Robolectric, each test on its own application. The tests cover
 * four paths: a refresh broadcast turning into a HomeSpareOne event on EventBus, and
 * AppInitializer registering MainApplication's receiver. They also check that a content URI from
 * UriUtils resolves to PictureProvider, and that TestLottieActivity loads its animation. Only the
 * app field is shared between tests.
 */
package com.baijiahulian.maodou.home

import android.content.Intent
import android.provider.Settings
import android.view.ViewGroup
import com.airbnb.lottie.LottieAnimationView
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.rnlib.PictureProvider
import com.baijiahulian.maodou.TestBackend
import com.baijiahulian.maodou.ui.forgetFileProviderRoots
import com.baijiahulian.maodou.ui.idleUntil
import com.baijiahulian.maodou.utils.AppInitializer
import com.ixtavan.ei.common.utils.UriUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The app's receivers and file provider, and the Lottie demo screen. */
@RunWith(RobolectricTestRunner::class)
class BackgroundJobsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun theRefreshBroadcastAsksTheHomeToReload() {
        // Counts the HomeSpareOne events seen by this anonymous subscriber; EventBus finds its on
        // method through the Subscribe annotation.
        var refreshed = 0
        val home = object {
            @Subscribe fun on(event: HomeSpareOne) { refreshed++ }
        }
        EventBus.getDefault().register(home)
        app.sendBroadcast(Intent("action_start_to_refresh_home_interface").setPackage(app.packageName))
        // A second broadcast with another action: the count stays at 1 only if the receiver
        // ignores it.
        app.sendBroadcast(Intent("another_action").setPackage(app.packageName))
        // Nothing ends this wait early; both broadcasts must have reached their receivers by the
        // time it returns, since the count is read right after.
        idleUntil { false }
        EventBus.getDefault().unregister(home)
        assertEquals(1, refreshed)
    }

    @Test
    fun initialisationRegistersTheWeChatRefreshReceiver() {
        TestBackend.answer("/", "") // the app's SDKs on this test's application
        // the device's id, which the app reads through Settings.System (a device hands on the Secure value)
        Settings.System.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        AppInitializer.instance.initialize(app)
        val action = "com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"
        // Passes only if the very object held in MainApplication.wxRegisterReceiver, compared by
        // identity, was registered with a filter that has this action.
        assertTrue(shadowOf(app).registeredReceivers.any { it.broadcastReceiver === MainApplication.wxRegisterReceiver && it.intentFilter.hasAction(action) })
        app.sendBroadcast(Intent(action))
        // No assertion follows, so only an exception while handling the broadcast fails the test.
        idleUntil { false }
    }

    @Test
    fun theFileProviderSharesTheAppsExternalFiles() {
        forgetFileProviderRoots()
        val apk = File(app.externalCacheDir, "3.2.0.apk").apply { writeText("apk") }
        val uri = UriUtils.getUriForFile(app, apk)!!
        assertEquals(PictureProvider::class.java.name, app.packageManager.resolveContentProvider(uri.authority!!, 0)!!.name)
        // Reads back the text written above through the provider, proving the URI maps to that
        // file.
        assertEquals("apk", app.contentResolver.openInputStream(uri)!!.use { it.reader().readText() })
    }

    @Test
    fun theLottieDemoPlaysTheFireworks() {
        val demo = Robolectric.buildActivity(TestLottieActivity::class.java).setup().get()
        val root = demo.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        val animation = root.getChildAt(0) as LottieAnimationView
        // Passes once Lottie has a composition loaded; a false result from idleUntil fails the
        // assertion.
        assertTrue(idleUntil { animation.composition != null })
    }
}
