package com.baijiahulian.maodou.course

import android.webkit.WebView
import com.baijiahulian.maodou.course.SessionPlayer.question
import com.baijiahulian.maodou.course.SessionPlayer.runUntil
import com.baijiahulian.maodou.course.question.view.BaseCocosWebQuestionView
import com.baijiahulian.maodou.course.question.view.QBubbleView
import com.baijiahulian.maodou.course.question.view.QWriterView
import com.baijiahulian.maodou.ui.ResultActivity
import com.google.gson.JsonPrimitive
import com.lantelor.common.webview.jsbridge.pageMessage
import com.valdenix.maodou.poetry.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.net.URLEncoder

/**
 * The question views that run a page: the web questions (107, 108) and the cocos games (203–216) of course
 * 103. Robolectric's WebView runs no script, so the test does what the page and the engine do: reports the page
 * loaded and makes the page's bridge calls.
 */
@RunWith(RobolectricTestRunner::class)
class WebQuestionTypesTest {

    @After
    fun tearDown() = SessionPlayer.closeSessions()

    @Before
    fun setUp() = SessionPlayer.login()

    @Test
    fun theBubbleAndWritingPagesEndTheirQuestionsOverTheMaodouBridge() {
        val activity = SessionPlayer.openSession(103, 0)
        val bubble = question(activity) as QBubbleView
        val page = bubble.findViewById<WebView>(R.id.questionWebView)
        // the placeholder page of the app's mbubble bundle, unzipped from its assets
        assertTrue(shadowOf(page).lastLoadDataWithBaseURL.data.contains("bubbleGameOver"))
        shadowOf(page).webChromeClient.onProgressChanged(page, 100)
        runUntil("the bubbles") { bubble.isShow }
        val bubbles = shadowOf(page).getJavascriptInterface("maodou") as QBubbleView.BubbleJs
        bubbles.getBubbleDetail("")
        runUntil("the game") { shadowOf(page).lastEvaluatedJavascript == "javascript:window.callbackMap.startBubbleGame()" }
        // a wrong bubble popped before the right one: two stars, one error
        bubbles.bubbleGameOver("""{"star":2}""")
        runUntil("the writing question") { question(activity) is QWriterView }
        assertEquals(mapOf(1030101 to 2), SessionPlayer.reports(10301))

        val writing = question(activity)!!.findViewById<WebView>(R.id.questionWebView)
        assertTrue(shadowOf(writing).lastLoadDataWithBaseURL.data.contains("settlementComplete"))
        shadowOf(writing).webChromeClient.onProgressChanged(writing, 100)
        runUntil("the writing pad") { shadowOf(writing).lastLoadedUrl == "javascript:readyWriter()" }
        val writer = shadowOf(writing).getJavascriptInterface("maodou") as QWriterView.WriterJs
        writer.getData()
        runUntil("the character") { shadowOf(writing).lastLoadedUrl == "javascript:recieveData(\"鹅\")" }
        writer.settlementComplete("")
        runUntil("the result") { activity.isFinishing }
        assertEquals(mapOf(1030101 to 2, 1030102 to 3), SessionPlayer.reports(10301))
        assertEquals(ResultActivity::class.java.name, SessionPlayer.nextActivity(activity))
    }

    /** The page's side of one bridge exchange: it signals, then hands over its queued [messages] when asked. */
    private fun fromPage(page: WebView, vararg messages: String) {
        val client = shadowOf(page).webViewClient
        check(client.shouldOverrideUrlLoading(page, "yy://__QUEUE_MESSAGE__/"))
        check(client.shouldOverrideUrlLoading(page, "yy://return/_fetchQueue/" + URLEncoder.encode(messages.joinToString(",", "[", "]"), "UTF-8")))
    }

    /** What the app last sent the page, or null for anything else it loaded. */
    private fun toPage(page: WebView): JSONObject? = runCatching { pageMessage(shadowOf(page).lastLoadedUrl) }.getOrNull()

    /** A landscape screen wide enough for the course's three session cards. */
    @Test
    @Config(qualifiers = "w960dp-h540dp")
    fun everyCocosGameLoadsItsPageAndEndsOnTheScoreItReports() {
        SessionPlayer.user.getAsJsonArray("paid").add(JsonPrimitive(103))
        for ((sessionId, position) in listOf(10302 to 1, 10303 to 2)) {
            val activity = SessionPlayer.openSession(103, position)
            val expected = mutableMapOf<Int, Int>()
            for (index in 0 until 7) {
                val type = 203 + (sessionId - 10302) * 7 + index
                var game: BaseCocosWebQuestionView? = null
                runUntil("game $type") {
                    game = (question(activity) as? BaseCocosWebQuestionView)?.takeIf { it.getType() == type }
                    game?.let { shadowOf(it.findViewById<WebView>(R.id.questionWebView)) }
                        ?.let { it.lastLoadedUrl != null || it.lastLoadDataWithBaseURL != null } == true
                }
                val view = game!!
                val page = view.findViewById<WebView>(R.id.questionWebView)
                // a placeholder page under the game's name: unzipped from the app's assets, or online
                if (view.getIndexUrl().isEmpty()) {
                    assertEquals(view.getLoadBaseUrl(), shadowOf(page).lastLoadedUrl)
                } else {
                    val loaded = shadowOf(page).lastLoadDataWithBaseURL
                    assertEquals(view.getLoadBaseUrl(), loaded.baseUrl)
                    assertTrue(loaded.data, loaded.data.contains("<title>${File(view.getIndexUrl()).name}</title>"))
                }
                shadowOf(page).webViewClient.onPageFinished(page, view.getLoadBaseUrl())
                shadowOf(page).webChromeClient.onProgressChanged(page, 100)
                runUntil("the game's parameters") { toPage(page)?.optString("handlerName") == "setParameter" }
                fromPage(page, """{"handlerName":"onStart","data":null,"callbackId":"js_cb_1"}""")
                // three, two, one stars in turn: the stones the rule gives for them
                val stars = 3 - index % 3
                fromPage(page, """{"handlerName":"onSceneScore","data":"{\"index\":0,\"score\":$stars}","callbackId":"js_cb_2"}""")
                expected[sessionId * 100 + index + 1] = stars
                runUntil("the game's score") { toPage(page)?.optString("responseId") == "js_cb_2" }
                fromPage(page, """{"handlerName":"onStop","data":null,"callbackId":"js_cb_3"}""")
            }
            runUntil("the result") { activity.isFinishing }
            assertEquals(expected, SessionPlayer.reports(sessionId))
        }
    }
}
