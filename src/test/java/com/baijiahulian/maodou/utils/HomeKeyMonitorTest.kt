/*
 * Checks that HomeKeyMonitor passes a home-key press and a screen-off to its listener, ignores the
 * other close-system-dialogs broadcasts, and stops passing anything on once it is unregistered.
 */
package com.baijiahulian.maodou.utils

import android.app.Activity
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class HomeKeyMonitorTest {

    @Test
    fun homeKeyAndScreenOffReachTheListenerUntilItIsUnregistered() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var events = 0
        HomeKeyMonitor.registerHomeKeyListener(activity, object : HomeKeyMonitor.ScreenEventListener {
            override fun onScreenEvent() { events++ }
        })
        // Idles the main looper after each broadcast so the receiver has run before the next
        // assertion.
        fun send(action: String, reason: String? = null) {
            activity.sendBroadcast(Intent(action).apply { reason?.let { putExtra("reason", it) } })
            shadowOf(Looper.getMainLooper()).idle()
        }

        send(Intent.ACTION_CLOSE_SYSTEM_DIALOGS, "homekey")
        send(Intent.ACTION_CLOSE_SYSTEM_DIALOGS, "recentapps")
        send(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        send(Intent.ACTION_SCREEN_OFF)
        // Four broadcasts give two events. The "homekey" reason and the screen-off count. The
        // "recentapps" reason and a broadcast with no reason do not.
        assertEquals(2, events)

        // After unregistering, the same home-key broadcast leaves the count at 2.
        HomeKeyMonitor.unregisterHomeKeyListener(activity)
        send(Intent.ACTION_CLOSE_SYSTEM_DIALOGS, "homekey")
        assertEquals(2, events)
    }
}
