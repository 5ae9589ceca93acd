package com.baijiahulian.maodou.learntools.ui

import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.baijiahulian.maodou.TestBackend
import com.baijiahulian.maodou.dialog.PictureClickPromptFragment
import com.baijiahulian.maodou.learntools.model.InviteInfo
import com.ixtavan.lib.audiorecorder.waitUntil
import com.valdenix.maodou.poetry.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** The readers open the book the home screen downloaded; the tests play the page's side of the bridge. */
@RunWith(RobolectricTestRunner::class)
class PictureReadersTest {

    private fun downloaded(phone: String, index: Int, path: String) =
        PictureBookKit.routed(path) { it.withSerializable("pictureModel", PictureBookKit.downloaded(phone, index)) }

    private val readers = mutableListOf<ActivityController<*>>()

    private fun <T : android.app.Activity> open(type: Class<T>, intent: android.content.Intent): T =
        Robolectric.buildActivity(type, intent).also { readers.add(it) }.setup().get()

    /** A reader left open stays on EventBus and would report the next test's read as its own book. */
    @After
    fun closeReaders() = readers.forEach { it.pause().stop().destroy() }

    @Test
    fun theWebReaderSpendsNothingOnAFreeBookReportsTheReadAndGoesToRecite() {
        val reader = open(PictureReadActivity::class.java, downloaded("13900000021", 0, "/ui/PictureReadingActivity"))
        val web = reader.findViewById<WebView>(R.id.readWebView)
        assertEquals(View.GONE, reader.findViewById<View>(R.id.drawWebView).visibility)
        // the page is loaded once the book's file is read on the io thread
        waitUntil { shadowOf(web).lastLoadDataWithBaseURL?.data?.contains("maodou.loadFinished()") == true }
        // the downloaded page reads its own files but reaches no other origin
        assertFalse(web.settings.allowUniversalAccessFromFileURLs)
        val page = shadowOf(web).getJavascriptInterface("maodou") as PictureReadActivity.WebJsBridge

        page.showReadingVoucherAlert("""{"voucherCount":1,"callback":["cancel","unlocked"]}""")
        shadowOf(Looper.getMainLooper()).idle()
        val prompt = reader.supportFragmentManager.findFragmentByTag("PictureClickPromptFragment") as PictureClickPromptFragment
        prompt.requireView().findViewById<View>(R.id.startReadPicture).performClick()
        waitUntil { shadowOf(web).lastEvaluatedJavascript == "unlocked()" }

        page.openNativePage()
        val account = TestBackend.backend.accountFor("13900000021")
        waitUntil { account.state.getAsJsonObject("picture").getAsJsonArray("read")?.size() == 1 }
        // the reader's report has an answer: ResultTransformer fails one without data
        reader.viewModel.submitReciteRecord("0", "201").blockingFirst()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        waitUntil { reader.findViewById<TextView>(R.id.alreadyReadNum).text == "1" }

        page.showReciteView()
        assertEquals(PictureReciteActivity::class.java.name, shadowOf(reader).nextStartedActivity.component!!.className)
    }

    /** The invite panel the page asks for shows the invite the reader was opened with. */
    @Test
    fun theInvitePanelShowsTheInviteTheReaderWasOpenedWith() {
        val invite = InviteInfo(title = "邀请", desc = "好友", tips = "再邀1人")
        val intent = PictureBookKit.routed("/ui/PictureReadingActivity") {
            it.withSerializable("pictureModel", PictureBookKit.downloaded("13900000023", 0)).withSerializable("invite_info", invite)
        }
        val reader = open(PictureReadActivity::class.java, intent)
        val web = reader.findViewById<WebView>(R.id.readWebView)
        waitUntil { shadowOf(web).getJavascriptInterface("maodou") != null }
        (shadowOf(web).getJavascriptInterface("maodou") as PictureReadActivity.WebJsBridge).showAssistanceMask()
        waitUntil { reader.findViewById<TextView>(R.id.tipsTextView3).text == "再邀1人" }
        assertEquals("邀请好友", reader.findViewById<TextView>(R.id.tipsTextView2).text.toString())
    }

    @Test
    fun theCocosReaderShowsTheResultAndFinishCountWhenThePageStops() {
        val reader = open(PictureLantelorReadActivity::class.java, downloaded("13900000022", 1, "/ui/PictureLantelorReadActivity"))
        // the X5 view shows the page in the system WebView inside it
        val web = reader.findViewById<com.tencent.smtt.sdk.WebView>(R.id.readWebView).view as WebView
        assertEquals(View.GONE, reader.findViewById<View>(R.id.drawWebView).visibility)
        waitUntil { shadowOf(web).lastLoadDataWithBaseURL?.data?.contains("WebViewJavascriptBridge") == true }
        assertFalse(web.settings.allowUniversalAccessFromFileURLs)
        val client = shadowOf(web).webViewClient
        client.onPageFinished(web, "file:///index.html")
        // the page's bridge script hands over its queue: onStart, then onStop when tapped
        client.shouldOverrideUrlLoading(web, "yy://return/_fetchQueue/[{\"handlerName\":\"onStart\"},{\"handlerName\":\"onStop\"}]")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, reader.findViewById<View>(R.id.readResultView).visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        waitUntil { reader.findViewById<TextView>(R.id.alreadyReadNum).text == "累计阅读绘本 0 本" }
    }
}
