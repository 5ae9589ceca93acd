package com.baijiahulian.maodou.learntools.ui

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.baijiahulian.maodou.TestBackend
import com.baijiahulian.maodou.learntools.model.InfoBean
import com.baijiahulian.maodou.learntools.question.QReciteQuestionView
import com.baijiahulian.maodou.ui.WatchVideoActivity
import com.baijiahulian.maodou.utils.MediaUtil
import com.ixtavan.lib.audiorecorder.ToneSource
import com.ixtavan.lib.audiorecorder.waitUntil
import com.ixtavan.lib.speech.SpeechSdk
import com.ixtavan.lib.speech.http.HttpSettings
import com.ixtavan.lib.speech.server.EvaluationServer
import com.valdenix.maodou.poetry.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File
import java.time.Duration

/** Listening and recitation of a downloaded book, their records and the recite video. */
@RunWith(RobolectricTestRunner::class)
class PictureReciteTest {

    /** Every clip plays for a tenth of a second, as a device's player would with the real audio. */
    @Before
    fun player() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
    }

    /** The app's player and the player's setting are process-wide: later tests start without them. */
    @After
    fun defaultPlayer() {
        MediaUtil.releasePlayer()
        ShadowMediaPlayer.resetStaticState()
    }

    /** Plays the session on (200 ms of clock a round, up to 60 s of real time) until it starts the next screen. */
    private fun idleUntilStarted(activity: android.app.Activity): android.content.Intent {
        val end = System.currentTimeMillis() + 60_000
        while (shadowOf(activity).peekNextStartedActivity() == null) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(10)
        }
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun listeningPlaysEveryLineReportsTheSessionAndOpensTheRecordWhoseAgainListensOnceMore() {
        val intent = PictureBookKit.fromLearnMain("13900000031", R.id.listenRelativeLayout)
        val learning = Robolectric.buildActivity(LearningActivity::class.java, intent).setup().get()
        val record = idleUntilStarted(learning)
        assertEquals(LearningResultActivity::class.java.name, record.component!!.className)
        waitUntil { TestBackend.backend.accountFor("13900000031").state.getAsJsonObject("picture").getAsJsonArray("read")?.size() == 1 }

        val result = Robolectric.buildActivity(LearningResultActivity::class.java, record).setup().get()
        result.findViewById<View>(R.id.againTextView).performClick()
        val again = shadowOf(result).nextStartedActivity
        assertEquals(LearningActivity::class.java.name, again.component!!.className)
        assertEquals(0, again.getIntExtra("learn_type", -1))
    }

    /** A background image that is missing decodes as none (the device's decoder): the recite video then goes without its caption. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aMissingBackgroundImageDecodesAsNone() {
        val app = RuntimeEnvironment.getApplication()
        assertNull(QReciteQuestionView(app).decodeBitmapFromFile(File(app.cacheDir, "none.png").path, 1280, 720))
    }

    /** Runs [block] with the microphone giving a tone and the speech-evaluation stand-in running. */
    private fun speechStandIn(block: () -> Unit) {
        val app = RuntimeEnvironment.getApplication()
        ShadowAudioRecord.setSource(ToneSource(48000))
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        SpeechSdk.init(app, "test-app")
        val speech = EvaluationServer.startOnLoopback()
        HttpSettings.setServerUrl(speech.url())
        try {
            block()
        } finally {
            speech.stop(1000)
        }
    }

    /** The learning screen in follow mode: each line is played, recorded and scored, then the record opens. */
    @Test
    fun followingReadsEveryLineAfterItsModelAndOpensTheRecord() = speechStandIn {
        val intent = PictureBookKit.fromLearnMain("13900000032", R.id.exerciseRelativeLayout)
        val learning = Robolectric.buildActivity(LearningActivity::class.java, intent).setup().get()
        val record = idleUntilStarted(learning)
        assertEquals(LearningResultActivity::class.java.name, record.component!!.className)
        assertEquals(1, record.getIntExtra("learn_type", -1))
    }

    /**
     * The recite screen with an empty record, the learning screen in recite mode against the speech-evaluation
     * stand-in, its upload, then the recite result and its video from the new record, and the recite screen again
     * offering the saved record.
     */
    @Test
    fun recitingIsScoredAndUploadedAndItsResultOpensTheVideo() = speechStandIn {
        val reciteIntent = PictureBookKit.fromLearnMain("13900000033", R.id.reciteChallengeConstraintLayout)
        val recite = Robolectric.buildActivity(PictureReciteActivity::class.java, reciteIntent).setup().get()
        waitUntil { recite.findViewById<View>(R.id.recordImage).visibility == View.GONE }
        recite.findViewById<View>(R.id.microphoneImageView).performClick()
        assertTrue(recite.isFinishing)

        val learning = Robolectric.buildActivity(LearningActivity::class.java, shadowOf(recite).nextStartedActivity).setup().get()
        val resultIntent = idleUntilStarted(learning)
        assertEquals(PictureReciteResultActivity::class.java.name, resultIntent.component!!.className)
        val info = TestBackend.backend.accountFor("13900000033").state.getAsJsonObject("picture")
            .getAsJsonObject("recites").getAsJsonObject("201").getAsJsonObject("info")
        val score = info.get("score").asInt
        assertTrue(score > 0)

        val result = Robolectric.buildActivity(PictureReciteResultActivity::class.java, resultIntent).setup().get()
        waitUntil { result.findViewById<TextView>(R.id.newRecordScoreTextView).text.toString() == "${score}分" }
        result.findViewById<View>(R.id.playImageView).performClick()
        val watch = shadowOf(result).nextStartedActivity
        assertEquals(info.get("uploadCdn").asString, watch.getStringExtra("videoLocalPath"))
        val video = Robolectric.buildActivity(WatchVideoActivity::class.java, watch).setup().get()
        assertEquals(score, (watch.getSerializableExtra("recite_result") as InfoBean).score)
        assertFalse(video.isFinishing)

        val again = Robolectric.buildActivity(PictureReciteActivity::class.java, reciteIntent).setup().get()
        waitUntil { again.findViewById<View>(R.id.recordImage).visibility == View.VISIBLE }
    }
}
