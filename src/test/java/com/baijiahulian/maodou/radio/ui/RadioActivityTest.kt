package com.baijiahulian.maodou.radio.ui

import android.app.Activity
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioTrack
import android.os.SystemClock
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.baijiahulian.maodou.TestBackend
import com.baijiahulian.maodou.dialog.CheckPushDialog
import com.baijiahulian.maodou.radio.poem.RadioPoemActivity
import com.baijiahulian.maodou.ui.RadioService
import com.baijiahulian.maodou.ui.RadioTransferActivity
import com.ixtavan.ei.user.AuthManager
import com.valdenix.maodou.poetry.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowLog
import kotlin.math.min
import java.time.Duration

/** Runs the main looper, its clock moving with the wall's, until [value] gives something (answers arrive from other threads; a layout waiting for a frame holds the looper's other messages back). */
fun <T> awaitMain(value: () -> T?): T {
    val end = System.nanoTime() + 30_000_000_000
    while (System.nanoTime() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        value()?.let { return it }
        Thread.sleep(10)
    }
    throw AssertionError("timed out")
}

/** Taps [view] as a user would, past the app's rapid-click guard (static: each test's clock starts over, so earlier taps are forgotten). */
fun tap(view: View) {
    Class.forName("com.ixtavan.ei.common.animation.ViewEffectsKt").getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    view.performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Runs [block] with the radio list of two tracks, the first of which fails to load (its file is not there). */
fun withAFailingFirstTrack(block: () -> Unit) {
    val path = "/api/feihua/v2/course/radio/userRadio"
    val tracks = """[{"radio_id":301,"radio_name":"静夜思","audio_url":"${TestBackend.backend.url("/files/radio/gone.wav")}"},""" +
        """{"radio_id":302,"radio_name":"春晓","audio_url":"${TestBackend.backend.url("/files/radio/302.wav")}"}]"""
    TestBackend.answer(path, """{"code":"0","data":{"radios":$tracks}}""")
    try {
        block()
    } finally {
        TestBackend.forget(path)
    }
}

/** Waits until the player reports that the track it holds failed to load. */
fun awaitLoadFailure() = awaitMain { ShadowLog.getLogsForTag("ExoPlayerImplInternal").firstOrNull { it.msg.startsWith("Playback error") } }

/** Presses the button [action] of [service]'s notification: sends the broadcast it holds, then lets a frame pass. */
fun pressNotification(service: Context, action: String) {
    PendingIntent.getBroadcast(service, 1, Intent(action), PendingIntent.FLAG_NO_CREATE).send()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
}

/** Opens the notification's tap [transfer] for each user type: type 2 goes on to the poem radio, the others to the radio. */
fun assertTransferByUserType(transfer: Intent) {
    for ((type, screen) in listOf(2 to RadioPoemActivity::class.java, 0 to RadioActivity::class.java)) {
        AuthManager.instance.setMAppType = type
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(transfer.component!!.className) as Class<Activity>, transfer).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(screen.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing && RadioTransferActivity.isStartRadioFromNotification())
    }
}

/** The device's audio output, playing in (looper) time what it is given: Robolectric's plays it all at once. */
@Implements(AudioTrack::class)
class RealTimeAudioTrack : ShadowAudioTrack() {
    @RealObject private lateinit var track: AudioTrack
    private var started = 0L

    @Implementation override fun play() = super.play().also { started = SystemClock.elapsedRealtime() }

    @Implementation override fun flush() = super.flush().also { started = SystemClock.elapsedRealtime() }

    @Implementation override fun getPlaybackHeadPosition() =
        min(super.getPlaybackHeadPosition().toLong(), (SystemClock.elapsedRealtime() - started) * track.sampleRate / 1000).toInt()
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RealTimeAudioTrack::class])
class RadioActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val screens = mutableListOf<ActivityController<RadioActivity>>()

    /** The user leaves each radio screen (it stays subscribed to the radio's events until then). */
    @After
    fun leave() = screens.forEach { it.destroy() }

    private fun radioScreen() = Robolectric.buildActivity(RadioActivity::class.java).setup().also { screens += it }.get()

    /** The device starts the service the screen asked for. */
    private fun startedService(): ServiceController<RadioService> {
        val intent = awaitMain { shadowOf(app).nextStartedService }
        assertEquals(RadioService::class.java.name, intent.component!!.className)
        return Robolectric.buildService(RadioService::class.java, intent).create().startCommand(0, 1)
    }

    private fun notificationTitle(service: RadioService) =
        shadowOf(service).lastForegroundNotification?.extras?.getString("android.title")

    @Test
    fun radioPlaysTheUsersTracksInTheForegroundAndMovesAlongThem() {
        TestBackend.login("13800000301").info.addProperty("userLevel", 1)
        val activity = radioScreen()
        val controller = startedService()
        val service = controller.get()

        assertEquals("静夜思", activity.findViewById<TextView>(R.id.radioTitle).text.toString())
        awaitMain { notificationTitle(service)?.takeIf { it == "静夜思" } }
        awaitMain { TestBackend.backend.served.takeIf { "/files/radio/301.wav" in it } }

        tap(activity.findViewById(R.id.radioNext))
        assertEquals("春晓", activity.findViewById<TextView>(R.id.radioTitle).text.toString())
        awaitMain { notificationTitle(service)?.takeIf { it == "春晓" } }
        awaitMain { TestBackend.backend.served.takeIf { "/files/radio/302.wav" in it } }
        // the notification's buttons
        pressNotification(service, "action_last")
        awaitMain { notificationTitle(service)?.takeIf { it == "静夜思" } }
        pressNotification(service, "action_next")
        awaitMain { notificationTitle(service)?.takeIf { it == "春晓" } }
        pressNotification(service, "action_start")
        assertFalse(service.isPlaying())
        pressNotification(service, "action_cancel")
        assertTrue(shadowOf(service).isStoppedBySelf)
        controller.destroy()
    }

    @Test
    fun theNotificationOpensTheRadioOfTheUsersTypeThroughItsTransferScreen() {
        TestBackend.login("13800000304").info.addProperty("userLevel", 1)
        radioScreen()
        val service = startedService()
        assertTransferByUserType(shadowOf(awaitMain { shadowOf(service.get()).lastForegroundNotification?.contentIntent }).savedIntent)
        service.destroy()
    }

    @Test
    fun aTrackThatFailsToLoadLeavesTheRadioGoingOnToTheNext() {
        withAFailingFirstTrack {
            val activity = radioScreen()
            val service = startedService()
            awaitLoadFailure()
            tap(activity.findViewById(R.id.radioNext))
            awaitMain { TestBackend.backend.served.takeIf { "/files/radio/302.wav" in it } }
            assertTrue(service.get().isPlaying())
            assertEquals("春晓", activity.findViewById<TextView>(R.id.radioTitle).text.toString())
            service.destroy()
        }
    }

    @Test
    fun userWithoutTracksSeesTheEmptyRadioAndNoServiceStarts() {
        TestBackend.login("13800000302")
        val activity = radioScreen()
        awaitMain { activity.findViewById<View>(R.id.radioEmptyLayout).takeIf { it.visibility == View.VISIBLE } }
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun withNotificationsOffTheRadioOffersTheSettings() {
        TestBackend.login("13800000303")
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).setNotificationsEnabled(false)
        val activity = radioScreen()
        val dialog = activity.supportFragmentManager.findFragmentByTag("CHECK_PUSH_DIALOG") as CheckPushDialog
        tap(dialog.requireView().findViewById(R.id.confirm))
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }
}
