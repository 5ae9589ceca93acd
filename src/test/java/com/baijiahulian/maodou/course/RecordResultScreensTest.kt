package com.baijiahulian.maodou.course

import android.content.Intent
import android.os.Parcelable
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.baijiahulian.maodou.course.SessionPlayer.runUntil
import com.baijiahulian.maodou.course.v3.CourseResourceManager
import com.baijiahulian.maodou.course.v3.Question
import com.baijiahulian.maodou.course.v3.Session
import com.baijiahulian.maodou.radio.ui.tap
import com.baijiahulian.maodou.ui.ResultActivity
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.PoemScoreStore
import com.google.android.exoplayer2.ui.PlayerView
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
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.Serializable

/**
 * C4a–c: the result screens of a reading session; SessionActivity ends on the one of its last reading. Here
 * each starts with the extras its own code reads, on the reading session of the stand-in's course as
 * the course screen loaded it. With the FFmpeg stand-in every mixing step fails, and the screens take those paths.
 */
@RunWith(RobolectricTestRunner::class)
class RecordResultScreensTest {

    private lateinit var session: Session

    @After
    fun tearDown() = SessionPlayer.closeSessions()

    @Before
    fun setUp() {
        SessionPlayer.login()
        SessionPlayer.openCourse(101)
        session = CourseResourceManager.instance.getResource(PoemScoreStore.courseName)!!.courseModel.courseInfoList[1].sessionList[0]
    }

    private fun extras(session: Session) = Intent().putExtra("session", session as Parcelable)
        .putExtra("session_id", session.sessionId).putExtra("session_position", 1)
        .putExtra("course_id", 101).putExtra("course_session_name", "一级")

    private fun failDialogShown(activity: FragmentActivity) =
        activity.supportFragmentManager.findFragmentByTag("CommonStyleDialogFragment") != null

    private fun opus() = SessionPlayer.user.getAsJsonArray("opus").map { it.asJsonObject }

    /** A reading session ends on the result screen of its last reading: 10202's small stage, its question handed on. */
    @Test
    fun aReadingSessionEndsOnTheResultScreenOfItsReading() {
        SessionPlayer.user.getAsJsonArray("paid").add(102)
        val activity = SessionPlayer.openSession(102, 1, questionPosition = 7)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(SmallStageRecordResultActivity::class.java.name, next.component?.className)
        val question = next.getSerializableExtra("current_question") as Question
        assertEquals(listOf(1020204, 10202), listOf(question.questionId, next.getIntExtra("session_id", 0)))
    }

    /** A session without an MV has nothing to mix the reading into: on to the session's result. */
    @Test
    fun readAloudResultOfASessionWithoutAnMvGoesToTheSessionResult() {
        val activity = Robolectric.buildActivity(RecordResultActivity::class.java, extras(session)).setup().get()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ResultActivity::class.java.name, next.component?.className)
        assertEquals(10102, next.getIntExtra("session_id", 0))
    }

    /** The MV plays; finishing cannot mix the readings in, so the upload fails before anything is sent; reading again redoes the session. */
    @Test
    fun readAloudResultCannotMixTheReadingAndRecordAgainRedoesTheSession() {
        val withMv = session.copy(sessionBody = session.sessionBody.copy(sessionMvUrl = "v_main"))
        val activity = Robolectric.buildActivity(RecordResultActivity::class.java, extras(withMv)).setup().get()
        assertNotNull(activity.findViewById<PlayerView>(R.id.videoPlayerView).player)

        tap(activity.findViewById(R.id.recordCompleteIv))
        assertTrue(failDialogShown(activity))
        assertTrue(opus().isEmpty())

        tap(activity.findViewById(R.id.recordAgainIv))
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(SessionActivity::class.java.name, next.component?.className)
        assertEquals(listOf(10102, 2), listOf(next.getIntExtra("session_id", 0), next.getIntExtra("session_recovery_mode_key", 0)))
    }

    /** The follow-read work is not made (no FFmpeg); finishing gets an opus from the backend, its upload fails and the upload-fail dialog shows. */
    @Test
    fun followReadResultGetsAnOpusButItsUnmadeWorkFailsToUpload() {
        val activity = Robolectric.buildActivity(FollowMeRecordResultActivity::class.java, extras(session)).setup().get()
        runUntil("the work's preview") { activity.findViewById<PlayerView>(R.id.videoPlayerView).player != null }

        tap(activity.findViewById(R.id.recordCompleteIv))
        runUntil("the upload-fail dialog") { failDialogShown(activity) }
        val opus = opus().single()
        assertEquals(listOf(101, 10102), listOf(opus["courseId"].asInt, opus["sessionId"].asInt))
        assertFalse(opus.has("opusAudio"))
        assertFalse(activity.isFinishing)
    }

    /** The MV and the child's recording play; the recording cannot be delayed onto the MV (no FFmpeg), so finishing tries that again and uploads nothing. */
    @Test
    fun smallStageResultPlaysTheRecordingAndRetriesItsDelayInsteadOfUploading() {
        val question = session.questionList[0]
        File(FileUtils2.getSmallReadDir(), FileUtils2.getAudioFileName(question)).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(44)) }
        val activity = Robolectric.buildActivity(SmallStageRecordResultActivity::class.java, extras(session)
            .putExtra("current_question", question as Serializable).putExtra("opus_id", 7)
            .putExtra("video_result_mv", "v_main")).setup().get()
        runUntil("the recording playing") { activity.findViewById<PlayerView>(R.id.resultAudioPlayer).player != null }
        assertNotNull(activity.findViewById<PlayerView>(R.id.resultPlayer).player)

        val finish = activity.findViewById<View>(R.id.resultVideoFinishBtn)
        tap(finish)
        assertTrue(finish.isEnabled)
        assertFalse(activity.isFinishing || failDialogShown(activity))
        assertTrue(opus().isEmpty())
    }
}
