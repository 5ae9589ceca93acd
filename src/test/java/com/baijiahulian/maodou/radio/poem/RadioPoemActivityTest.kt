/*
 * Drives the poem radio screen and RadioPoemService together against TestBackend. open() logs in
 * at a given level, starts the activity, takes the service intent it requests and starts the
 * service by hand. The tests cover picking a poem from the playlist, next and play-mode changes,
 * what happens at a track's end, notification buttons around a track that fails to load, and a
 * user with no poems. RadioPlayManager and RadioPoemService keep the mode, current id and position
 * in process-wide state, so leave() resets them and destroys every controller built.
 */
package com.baijiahulian.maodou.radio.poem

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.maodou.TestBackend
import com.baijiahulian.maodou.radio.manager.RadioPlayManager
import com.baijiahulian.maodou.radio.ui.RealTimeAudioTrack
import com.baijiahulian.maodou.radio.ui.assertTransferByUserType
import com.baijiahulian.maodou.radio.ui.awaitLoadFailure
import com.baijiahulian.maodou.radio.ui.awaitMain
import com.baijiahulian.maodou.radio.ui.pressNotification
import com.baijiahulian.maodou.radio.ui.tap
import com.baijiahulian.maodou.radio.ui.withAFailingFirstTrack
import com.baijiahulian.maodou.ui.RadioTransferPoemActivity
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
import org.robolectric.android.controller.ComponentController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RealTimeAudioTrack::class])
class RadioPoemActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Every activity and service controller built here, destroyed in leave().
     */
    private val left = mutableListOf<ComponentController<*, *>>()

    /** The screen and the service go (both stay subscribed to the radio's events until then); the stored track, position and mode go too. */
    @After
    fun leave() {
        left.forEach { it.destroy() }
        // Resets to position 0, play mode 0 and current id -1, so the next test starts from these
        // values and not from what this test left.
        RadioPoemService.currentRadioPosition = 0
        RadioPlayManager.getInstance().setPlayMode(0)
        RadioPlayManager.getInstance().setCurrentRadioId(-1)
    }

    /** Opens the poem radio as the user [phone] of [level] and starts the service it asks for. */
    private fun open(phone: String, level: Int): Pair<RadioPoemActivity, ServiceController<RadioPoemService>> {
        // The level is written into the account's info before the screen loads, so the screen
        // loads as a user of that level.
        TestBackend.login(phone).info.addProperty("userLevel", level)
        // frames come only as the clock moves, ten a second (the turning cover asks for one after another)
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(100))
        val activity = Robolectric.buildActivity(RadioPoemActivity::class.java).setup().also { left += it }.get()
        // The activity only requests the service; awaitMain polls for that intent, and the service
        // is then built from it and given a start command with startId 1.
        val intent = awaitMain { shadowOf(app).nextStartedService }
        return activity to Robolectric.buildService(RadioPoemService::class.java, intent).create().startCommand(0, 1).also { left += it }
    }

    @Test
    fun poemRadioPlaysTheChosenPoemAndMovesOnByItsPlayMode() {
        val (activity, service) = open("13800000311", 2)
        val title = activity.findViewById<TextView>(R.id.radioTitle)
        assertEquals("静夜思", title.text.toString())

        tap(activity.findViewById(R.id.playListBtn))
        val list = activity.findViewById<RecyclerView>(R.id.radioListRecyclerview)
        val poems = list.adapter!!
        assertEquals(5, poems.itemCount) // four poems and the trailing "continue" row
        // Row 3 is bound by hand into a new view holder and tapped, without laying out the list.
        tap(poems.createViewHolder(list, poems.getItemViewType(3)).also { poems.bindViewHolder(it, 3) }.itemView)
        assertEquals("登鹳雀楼", title.text.toString())
        // Waits until the backend has served track 304's audio, so the chosen poem is really
        // loading.
        awaitMain { TestBackend.backend.served.takeIf { "/files/radio/304.wav" in it } }

        val next = { tap(activity.findViewById(R.id.radioNext)) }
        next() // the list loops round
        assertEquals("静夜思", title.text.toString())
        assertEquals(301, RadioPlayManager.getInstance().currentId())
        tap(activity.findViewById(R.id.playModeBtn)) // one poem over and over
        assertEquals(1, RadioPlayManager.getInstance().playMode())
        // Counts how often track 301 has been served. In mode 1 the next button must load that
        // same track again, so the count rises while the title stays.
        val loads = { TestBackend.backend.served.count { it == "/files/radio/301.wav" } }
        val before = loads()
        next()
        awaitMain { loads().takeIf { it > before } }
        assertEquals("静夜思", title.text.toString())
        // The foreground notification's content intent is unwrapped to its saved intent. That
        // intent must open RadioTransferPoemActivity with what assertTransferByUserType checks.
        val tapped = shadowOf(shadowOf(service.get()).lastForegroundNotification.contentIntent).savedIntent
        assertEquals(RadioTransferPoemActivity::class.java.name, tapped.component!!.className)
        assertTransferByUserType(tapped)
    }

    @Test
    fun aPoemEndsAsThePlayModeChosenWhileItPlaysSays() {
        // Mode 1 is set before opening, so the first poem already plays in repeat-one.
        RadioPlayManager.getInstance().setPlayMode(1)
        val (activity, controller) = open("13800000314", 2)
        val service = controller.get()
        val title = activity.findViewById<TextView>(R.id.radioTitle)
        // Once the duration is known, seeks to 100 ms before the end so the track finishes almost
        // at once.
        val toItsEnd = {
            awaitMain { service.getDuration().takeIf { it > 0 } }
            service.seekTo(service.getDuration() - 100)
        }
        toItsEnd() // one poem: it starts over
        // A position under half the duration after reaching the end means the same poem restarted.
        awaitMain { service.getPlaybackPosition().takeIf { it < service.getDuration() / 2 } }
        assertEquals("静夜思", title.text.toString())
        tap(activity.findViewById(R.id.playModeBtn)) // random, while it plays
        assertEquals(2, RadioPlayManager.getInstance().playMode())
        toItsEnd()
        // In mode 2 the next poem is random, so the test only waits for a title other than the
        // first.
        awaitMain { title.text.toString().takeIf { it != "静夜思" } }
    }

    @Test
    fun theNotificationButtonsMoveThePoemRadioPastATrackThatFailsToLoad() {
        // The first track fails to load. The notification's next button must still move on to the
        // second poem and play it, last goes back, start stops playback, and cancel stops the
        // service.
        withAFailingFirstTrack {
            val (activity, controller) = open("13800000312", 1)
            val service = controller.get()
            val title = activity.findViewById<TextView>(R.id.radioTitle)
            awaitLoadFailure()
            pressNotification(service, "action_next")
            assertEquals("春晓", title.text.toString())
            awaitMain { TestBackend.backend.served.takeIf { "/files/radio/302.wav" in it } }
            assertTrue(service.isPlaying())
            pressNotification(service, "action_last")
            assertEquals("静夜思", title.text.toString())
            pressNotification(service, "action_start")
            assertFalse(service.isPlaying())
            pressNotification(service, "action_cancel")
            assertTrue(shadowOf(service).isStoppedBySelf)
        }
    }

    @Test
    fun userWithoutPoemsSeesTheEmptyRadioAndNoServiceStarts() {
        // This account has no poems: the empty layout shows and no service start is requested.
        TestBackend.login("13800000313")
        val activity = Robolectric.buildActivity(RadioPoemActivity::class.java).setup().also { left += it }.get()
        awaitMain { activity.findViewById<View>(R.id.radioEmptyLayout).takeIf { it.visibility == View.VISIBLE } }
        assertNull(shadowOf(app).nextStartedService)
    }
}
