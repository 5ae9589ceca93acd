/*
 * Runs sessions of courses 101 and 102 end to end through SessionPlayer. Each test logs in a
 * freshly numbered account first and closes every activity SessionPlayer opened afterwards. A test
 * opens a session and uses runUntil to drive the main looper until a question view appears or the
 * activity finishes. It then acts as the child would, by tapping options or letting a recording
 * run. Finally it reads what the backend recorded in the "reports" array of SessionPlayer.user.
 * login must run before openSession, because it sets the account, the storage endpoint and the
 * media lengths that the session relies on.
 */
package com.baijiahulian.maodou.course

import android.Manifest
import android.content.Intent
import android.provider.Settings
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.maodou.TestBackend
import com.baijiahulian.maodou.backend.CourseRoutes
import com.baijiahulian.maodou.course.SessionPlayer.find
import com.baijiahulian.maodou.course.SessionPlayer.question
import com.baijiahulian.maodou.course.SessionPlayer.runUntil
import com.baijiahulian.maodou.course.question.v3.view.QChoiceHasBoardView
import com.baijiahulian.maodou.course.question.v3.view.QChoiceNoBoardView
import com.baijiahulian.maodou.course.question.v3.view.QVoiceView
import com.baijiahulian.maodou.home.lastToast
import com.baijiahulian.maodou.ui.ResultActivity
import com.baijiahulian.maodou.utils.AppInitializer
import com.ixtavan.lib.audiorecorder.ToneSource
import com.ixtavan.lib.speech.http.HttpSettings
import com.ixtavan.lib.speech.server.EvaluationServer
import com.valdenix.maodou.poetry.R
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowAudioRecord

/** A session of the stand-in's course plays question by question and ends on its result. */
@RunWith(RobolectricTestRunner::class)
class SessionPlayerTest {

    /**
     * closeSessions pauses, stops and destroys each controller that SessionPlayer collected.
     * Without it, a session's question timers keep running into the next test. Activities built
     * directly in a test with Robolectric.buildActivity are not in that list.
     */
    @After
    fun tearDown() = SessionPlayer.closeSessions()

    /**
     * A new account starts with no reports, which is why the tests can compare whole maps from
     * SessionPlayer.reports.
     */
    @Before
    fun setUp() = SessionPlayer.login()

    /** Taps the option at [index] once the question shows its options (half a second after the last tap). */
    private fun choose(activity: SessionActivity, index: Int) {
        // The lambda below assigns this var, so the view tapped is the one found by the poll that
        // succeeded.
        var options: RecyclerView? = null
        runUntil("the options") {
            // find walks the question view depth first and returns the first visible RecyclerView
            // with more than index children, so getChildAt(index) below exists. For example, index
            // 1 needs at least two laid-out options.
            options = question(activity)?.let { find(it) { v -> v is RecyclerView && v.childCount > index } } as RecyclerView?
            options != null
        }
        // Sleeps 510 ms of real time, just past the half second named above, so the question
        // accepts the next tap.
        Thread.sleep(510)
        options!!.getChildAt(index).performClick()
    }

    /** The child reads the line aloud; the speech stand-in evaluates it and the recording and result are reported. */
    @Test
    fun aReadingIsScoredByTheSpeechServiceAndReported() {
        // the app as the splash leaves it once the privacy terms are agreed to
        val app = RuntimeEnvironment.getApplication()
        // Sets a fixed ANDROID_ID and then initialises the app, the state the splash leaves behind
        // after the terms are agreed to.
        Settings.System.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        AppInitializer.instance.initialize(app)
        // The speech client is pointed at an evaluation server on loopback. The finally block
        // stops it, allowing 1000, even when an assertion fails.
        val speech = EvaluationServer.startOnLoopback()
        HttpSettings.setServerUrl(speech.url())
        // Recording reads from a ToneSource and RECORD_AUDIO is already granted, so the voice
        // question records with no microphone and no permission prompt.
        ShadowAudioRecord.setSource(ToneSource(48000))
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        try {
            // The card at position 1 of course 101 opens on a voice question.
            val activity = SessionPlayer.openSession(101, 1)
            assertTrue(question(activity) is QVoiceView)
            // Allows 40 seconds, because recording, evaluation and upload all come before the
            // board choice that follows.
            runUntil("the next question", 40) { question(activity) is QChoiceHasBoardView }
            runUntil("the report") { (SessionPlayer.user.getAsJsonArray("reports")?.size() ?: 0) > 0 }
            val report = SessionPlayer.user.getAsJsonArray("reports")[0].asJsonObject
            // The voice question 1010201 is reported with 3 stones.
            assertEquals(listOf(1010201, 3), listOf(report["questionId"].asInt, report["stoneVal"].asInt))
            // the evaluation's request id, and the recording stored under the key reported
            assertTrue(report.toString(), report["requestId"].asString.isNotEmpty())
            // Fetches the stored recording from the storage URL set at login plus the reported
            // voiceUrl key, and requires a body of more than 44 bytes.
            val stored = OkHttpClient().newCall(Request.Builder().url(CourseRoutes.storage().url() + "/" + report["voiceUrl"].asString).build()).execute()
            assertTrue(report.toString(), report["voiceUrl"].asString.startsWith("ops_audio/") && stored.body!!.bytes().size > 44)
        } finally {
            speech.stop(1000)
        }
    }

    /** Locked sessions stay shut: after the free 10201 the result's next opens 10202, locked for an unpaid child. */
    @Test
    fun theResultsNextSessionClosesWhenItIsLocked() {
        // questionPosition 4 is passed as "question_position_key". The intent this session starts
        // next is then built into ResultActivity, because Robolectric only records started
        // activities and does not launch them.
        val open = SessionPlayer.openSession(102, 0, questionPosition = 4)
        val result = Robolectric.buildActivity(ResultActivity::class.java, shadowOf(open).nextStartedActivity).setup().get()
        var next: Intent? = null
        // Polls the result's started activities until it launches the next session, 10202.
        runUntil("the next session") { next = shadowOf(result).nextStartedActivity; next != null }
        val locked = Robolectric.buildActivity(SessionActivity::class.java, next).setup().get()
        runUntil("the session to close") { locked.isFinishing }
        // A locked session finishes with the course_lock_tips toast and never shows a question.
        assertEquals(locked.getString(R.string.course_lock_tips), lastToast())
        assertNull(question(locked))
    }

    @Test
    fun aResultTheBackendRefusesShowsTheRetryPageInsteadOfLoading() {
        val open = SessionPlayer.openSession(102, 0, questionPosition = 4)
        // The result route answers with an error code instead of data. The finally block forgets
        // the route so that later tests get the normal answer again.
        TestBackend.answer("/api/feihua/v1/course/session/result", """{"code":"E0500","msg":"服务繁忙","data":null}""")
        try {
            val result = Robolectric.buildActivity(ResultActivity::class.java, shadowOf(open).nextStartedActivity).setup().get()
            val retry = result.getString(R.string.ei_network_error)
            // Searches the whole decor view for a visible TextView reading ei_network_error,
            // within 5 seconds.
            runUntil("the retry page", 5) { find(result.window.decorView) { it is TextView && it.text == retry } != null }
        } finally {
            TestBackend.forget("/api/feihua/v1/course/session/result")
        }
    }

    @Test
    fun aSessionRunsItsQuestionsReportsThemAndEndsOnTheResult() {
        // Position 0 of course 101 starts on a choice question with no board.
        val activity = SessionPlayer.openSession(101, 0)
        assertTrue(question(activity) is QChoiceNoBoardView)

        // Option 0 is right on the first question, worth 3 stones for 1010101.
        choose(activity, 0)
        runUntil("the second question") { question(activity) is QChoiceHasBoardView }
        assertEquals(mapOf(1010101 to 3), SessionPlayer.reports(10101))

        // a wrong pick first: two stones
        choose(activity, 0)
        // Option 0 then option 1, each waited for by choose, gives 1010102 two stones.
        choose(activity, 1)
        runUntil("the result") { activity.isFinishing }
        assertEquals(mapOf(1010101 to 3, 1010102 to 2), SessionPlayer.reports(10101))
        // nextActivity reads the intent this activity started, which is ResultActivity once the
        // last question is done.
        assertEquals(ResultActivity::class.java.name, SessionPlayer.nextActivity(activity))
    }
}
