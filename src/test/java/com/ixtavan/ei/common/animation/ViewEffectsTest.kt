/*
 * Checks that setOnClickListenerWithEffect drops a second click that comes straight after the
 * first, and passes on a click made after 600 ms of looper time.
 */
package com.ixtavan.ei.common.animation

import android.os.Looper
import android.view.View
import com.ixtavan.ei.common.EiSdk
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
// instrumented, so its System.currentTimeMillis follows the looper clock
@Config(instrumentedPackages = ["com.ixtavan.ei.common.animation"])
class ViewEffectsTest {

    @Test
    fun twoRapidClicksReachTheListenerOnce() {
        EiSdk.init(RuntimeEnvironment.getApplication(), "test-app")
        var clicks = 0
        val button = View(RuntimeEnvironment.getApplication()).apply { id = 7 }
        button.setOnClickListenerWithEffect { clicks++ }

        // Both clicks happen at the same clock time, so only the first reaches the listener.
        button.performClick()
        button.performClick()
        assertEquals(1, clicks)

        // Advancing the looper clock 600 ms moves the instrumented time on, so the next click
        // passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        button.performClick()
        assertEquals(2, clicks)
    }
}
