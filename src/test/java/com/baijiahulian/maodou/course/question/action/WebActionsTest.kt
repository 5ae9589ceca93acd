/*
 * Tests ReviewClassAction, PictureBookAction and PlayOnePlayAction on a running session of course
 * 101. Each test opens the session, adds a 1x1 WebView to the activity and loads the small page
 * through the action. It then takes the bridge object registered as "maodou" from the shadow and
 * calls its methods as the page would. Results show up in three places: JavaScript the app
 * evaluates on the page, heartbeat values collected by the listener, and reports in
 * SessionPlayer.user. setUp logs in and initialises the app before any test opens a session.
 */
package com.baijiahulian.maodou.course.question.action

import android.Manifest
import android.provider.Settings
import android.view.ViewGroup
import android.webkit.WebView
import com.baijiahulian.maodou.course.SessionActivity
import com.baijiahulian.maodou.course.SessionPlayer
import com.baijiahulian.maodou.course.SessionPlayer.question
import com.baijiahulian.maodou.course.SessionPlayer.runUntil
import com.baijiahulian.maodou.course.question.birdge.ReviewClassBridge
import com.baijiahulian.maodou.course.question.v3.view.QChoiceHasBoardView
import com.baijiahulian.maodou.course.v3.CourseResourceManager
import com.baijiahulian.maodou.ui.ResultActivity
import com.baijiahulian.maodou.utils.AppInitializer
import com.baijiahulian.maodou.utils.DownloadUtils
import com.ixtavan.lib.audiorecorder.ToneSource
import com.ixtavan.lib.speech.http.HttpSettings
import com.ixtavan.lib.speech.server.EvaluationServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import java.net.ServerSocket

/**
 * The web actions inside a session. Nothing in the app starts them, so the test is their caller:
 * it loads the action's page into a web view of the running session, and plays the page's side of
 * the `maodou` bridge (the engine's pages are not part of the app; the placeholder only speaks it).
 */
@RunWith(RobolectricTestRunner::class)
class WebActionsTest {
    /**
     * Only markup handed to the actions. The tests call the bridge methods that the script names
     * themselves.
     */
    private val page = "<html><body><script>maodou.loadFinished();maodou.heartBeat()</script></body></html>"
    /**
     * Holds one entry per heartBeat callback, in call order, and starts empty for each test
     * instance.
     */
    private val beats = mutableListOf<Boolean>()
    /**
     * One listener is shared by every action in a test, so beats gathers the heartbeats of all of
     * them.
     */
    private val listener = object : WebViewBridgeListener {
        override fun heartBeat(isHearting: Boolean) { beats.add(isHearting) }
    }

    @Before
    fun setUp() {
        // Logs in, then sets the fixed ANDROID_ID, app initialisation, tone recording source and
        // RECORD_AUDIO grant that the voice tests in SessionPlayerTest use.
        SessionPlayer.login()
        // the app as the splash leaves it once the privacy terms are agreed to
        val app = RuntimeEnvironment.getApplication()
        Settings.System.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        AppInitializer.instance.initialize(app)
        ShadowAudioRecord.setSource(ToneSource(48000))
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
    }

    @After
    fun tearDown() = SessionPlayer.closeSessions()

    /**
     * The loaded course model under DownloadUtils.getResourceKey(). It is only present once
     * openSession has loaded the course zip, so course() must follow it.
     */
    private fun course() = CourseResourceManager.instance.getResource(DownloadUtils.getResourceKey())!!.courseModel

    /** A web view shown on [activity], as a game's view is. */
    private fun webView(activity: SessionActivity) = WebView(activity).also { activity.addContentView(it, ViewGroup.LayoutParams(1, 1)) }

    /** A review class in the first session of course 101: its bridge, and the web view it speaks to. */
    private fun reviewClass(): Pair<ReviewClassBridge, WebView> {
        // Opens the session first, so that course() finds the model.
        val activity = SessionPlayer.openSession(101, 0)
        val session = course().courseInfoList[0].sessionList[0]
        val web = webView(activity)
        // Hands the action the course list and an empty second list, then loads the page for the
        // session's first question.
        ReviewClassAction(true, listener).apply {
            addDataForCocos(arrayListOf(course()), arrayListOf())
            loadPictureBookV3(web, "file:///android_asset/", page, session, session.questionList[0], true)
        }
        // The action registers its bridge as "maodou" on the web view, and the shadow returns it
        // for the test to call.
        return shadowOf(web).getJavascriptInterface("maodou") as ReviewClassBridge to web
    }

    /**
     * Sends the expected text, a duration of "2" and question 1010201, as the page's speech call
     * would.
     */
    private fun speak(bridge: ReviewClassBridge) =
        bridge.speech("""{"qAnswerText":"床前明月光","totalDuration":"2","questionId":1010201}""")

    @Test
    fun aReviewClassIsEvaluatedAndReportsItsRecordingAndResult() {
        // Evaluation server on loopback, stopped in the finally block even when an assertion
        // fails.
        val speech = EvaluationServer.startOnLoopback()
        HttpSettings.setServerUrl(speech.url())
        try {
            val (bridge, web) = reviewClass()
            // A single heartBeat call reaches the listener as true.
            bridge.heartBeat()
            assertEquals(listOf(true), beats)
            // The app answers by evaluating JavaScript on the page, and the poll waits until that
            // script contains question 1010201.
            bridge.getCourseDatas("data")
            runUntil("the course data") { shadowOf(web).lastEvaluatedJavascript?.contains("1010201") == true }

            speak(bridge)
            // Evaluation feedback arrives as evaluated JavaScript, and the wait ends at the one
            // marked isLastResponse true.
            runUntil("the last feedback") { shadowOf(web).lastEvaluatedJavascript?.contains("\"isLastResponse\":true") == true }
            // A report with score 90 for question 1010201 is recorded as 3 stones, together with
            // the recording's key and request id.
            bridge.questionReport("""{"sessionId":10102,"questionId":1010201,"qTypeId":103,"score":90,"isSpeech":true,"learnDuration":5}""")
            runUntil("the report") { SessionPlayer.reports(10102).isNotEmpty() }
            val report = SessionPlayer.user.getAsJsonArray("reports")[0].asJsonObject
            assertEquals(listOf(1010201, 3), listOf(report["questionId"].asInt, report["stoneVal"].asInt))
            assertTrue(report.toString(), report["voiceUrl"].asString.startsWith("ops_audio/") && report["requestId"].asString.isNotEmpty())
        } finally {
            speech.stop(1000)
        }
    }

    /** A speech service that takes the connection and never answers: the page hears of the failure. */
    @Test
    fun anEvaluationThatTimesOutTellsThePage() {
        // ServerSocket(0) binds a free port that nothing ever reads from, so the evaluation
        // request gets no answer. use closes the socket when the block ends.
        ServerSocket(0).use { silent ->
            HttpSettings.setServerUrl("ws://127.0.0.1:${silent.localPort}/evaluate")
            val (bridge, web) = reviewClass()
            speak(bridge)
            // Allows 30 seconds for the app to give up and call speechFeedback with isResulted
            // false.
            runUntil("the failure", 30) { shadowOf(web).lastEvaluatedJavascript?.contains("speechFeedback({\"isResulted\":false") == true }
        }
    }

    @Test
    fun pictureBookAndPlayOnePlayGamesFinishTheirQuestionsOfTheSession() {
        val activity = SessionPlayer.openSession(101, 0)
        val session = course().courseInfoList[0].sessionList[0]
        val book = webView(activity)
        // Ends the picture book on question 0 with three stars, which moves the session on to the
        // board choice.
        PictureBookAction(listener).loadPictureBookV3(book, "file:///android_asset/", page, session, session.questionList[0], true)
        (shadowOf(book).getJavascriptInterface("maodou") as PictureBookAction.PictureBookBridge).gameOver("""{"star":3}""")
        runUntil("the second question") { question(activity) is QChoiceHasBoardView }

        // the play-one-play game is the session's lottie zip
        val game = session.copy(sessionBody = session.sessionBody.copy(sessionLottieUrl = "z_anim"))
        // The play game uses a copy of the session whose lottie URL is "z_anim", loaded for
        // question 1.
        val play = webView(activity)
        PlayOnePlayAction(listener).loadPictureBookV3(play, "file:///android_asset/", page, game, game.questionList[1], true)
        (shadowOf(play).getJavascriptInterface("maodou") as PlayOnePlayAction.PlayOnePlayBridge).gameOver("""{"star":2}""")
        runUntil("the result") { activity.isFinishing }
        // Both games together produce the heartbeat sequence true, false, true, false.
        assertEquals(listOf(true, false, true, false), beats)
        // Three and two stars are reported as 3 and 2 stones for 1010101 and 1010102, which ends
        // the session on its result.
        assertEquals(mapOf(1010101 to 3, 1010102 to 2), SessionPlayer.reports(10101))
        assertEquals(ResultActivity::class.java.name, SessionPlayer.nextActivity(activity))
    }
}
