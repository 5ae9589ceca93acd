package com.baijiahulian.maodou.learntools.ui

import android.os.Looper
import android.view.View
import com.baijiahulian.maodou.TestBackend
import com.baijiahulian.maodou.learntools.model.InfoBean
import com.baijiahulian.maodou.ui.WatchVideoActivity
import com.ixtavan.lib.audiorecorder.waitUntil
import com.valdenix.maodou.poetry.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

/** D5–D9: listening and recitation of a downloaded book, their records and the recite video. */
@RunWith(RobolectricTestRunner::class)
class PictureReciteTest {

    /** Every clip plays for a tenth of a second, as a device's player would with the real audio. */
    @Before
    fun player() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
    }

    @Test
    fun listeningPlaysEveryLineReportsTheSessionAndOpensTheRecordWhoseAgainListensOnceMore() {
        val model = PictureBookKit.downloaded("13900000031", 0)
        val intent = PictureBookKit.routed("/ui/ReciteActivity") {
            it.withInt("learn_type", 0).withSerializable("session", PictureBookKit.reciteSession(model)).withSerializable("pictureModel", model)
        }
        val learning = Robolectric.buildActivity(LearningActivity::class.java, intent).setup().get()
        waitUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            shadowOf(learning).peekNextStartedActivity() != null
        }
        val record = shadowOf(learning).nextStartedActivity
        assertEquals(LearningResultActivity::class.java.name, record.component!!.className)
        assertEquals(1, TestBackend.backend.accountFor("13900000031").state.getAsJsonObject("picture").getAsJsonArray("read").size())

        val result = Robolectric.buildActivity(LearningResultActivity::class.java, record).setup().get()
        result.findViewById<View>(R.id.againTextView).performClick()
        val again = shadowOf(result).nextStartedActivity
        assertEquals(LearningActivity::class.java.name, again.component!!.className)
        assertEquals(0, again.getIntExtra("learn_type", -1))
    }

    @Test
    fun withAnEmptyRecordTheReciteScreenOffersNoRecordAndTheMicrophoneStartsRecitation() {
        val model = PictureBookKit.downloaded("13900000032", 0)
        val intent = PictureBookKit.routed("/ui/PictureReciteActivity") {
            it.withSerializable("session", PictureBookKit.reciteSession(model)).withSerializable("pictureModel", model)
        }
        val recite = Robolectric.buildActivity(PictureReciteActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(View.GONE, recite.findViewById<View>(R.id.recordImage).visibility)

        recite.findViewById<View>(R.id.microphoneImageView).performClick()
        val next = shadowOf(recite).nextStartedActivity
        assertEquals(LearningActivity::class.java.name, next.component!!.className)
        assertEquals(2, next.getIntExtra("learn_type", -1))
        assertTrue(recite.isFinishing)
    }

    @Test
    fun aSavedRecordOpensItsResultAndItsVideo() {
        val model = PictureBookKit.downloaded("13900000033", 0)
        val upload = com.baijiahulian.maodou.learntools.repo.ReciteRepositoryImpl.getInstance().uploadWonderfulWork(
            com.ixtavan.ei.user.AuthManager.instance.uid, 20102, 201, java.io.File.createTempFile("recite", ".wav"), "[]", "1", "2", "88", "0", "r1")
        assertEquals(88, upload.blockingFirst().maxScore)

        val intent = PictureBookKit.routed("/ui/PictureReciteActivity") { it.withSerializable("pictureModel", model) }
        val recite = Robolectric.buildActivity(PictureReciteActivity::class.java, intent).setup().get()
        waitUntil { recite.findViewById<View>(R.id.recordImage).visibility == View.VISIBLE }
        recite.findViewById<View>(R.id.recordImage).performClick()
        val resultIntent = shadowOf(recite).nextStartedActivity
        val result = Robolectric.buildActivity(PictureReciteResultActivity::class.java, resultIntent).setup().get()
        assertEquals("88分", result.findViewById<android.widget.TextView>(R.id.newRecordScoreTextView).text.toString())

        result.findViewById<View>(R.id.playImageView).performClick()
        val watch = shadowOf(result).nextStartedActivity
        assertEquals(WatchVideoActivity::class.java.name, watch.component!!.className)
        val video = Robolectric.buildActivity(WatchVideoActivity::class.java, watch).setup().get()
        assertEquals(88, (watch.getSerializableExtra("recite_result") as InfoBean).score)
        assertTrue(!video.isFinishing)
    }
}
