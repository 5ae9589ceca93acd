package com.baijiahulian.maodou.ui

import android.os.Looper
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.dialog.PrivateProtocolDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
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
}
