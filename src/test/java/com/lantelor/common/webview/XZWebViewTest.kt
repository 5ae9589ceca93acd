/*
 * Covers XZWebView and its global TbsManager. The tests check the user agent suffix built from
 * TbsManager.userAgentInfo, scroll events passed to a listener, console messages that disable TBS
 * when WebGL is missing, and how X5 download and install callbacks map to DownloadListener2
 * events. TbsManager is a shared object, so resetTbs restores enabled and userAgentInfo after
 * every test.
 */
package com.lantelor.common.webview

import com.tencent.smtt.export.external.interfaces.ConsoleMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class XZWebViewTest {
    private val context = RuntimeEnvironment.getApplication()

    /** Records what TbsManager tells its listeners. */
    private class Events : DownloadListener2 {
        val seen = mutableListOf<String>()
        override fun onDownloadProgress(progress: Int) { seen.add("progress $progress") }
        override fun onDownloadComplete() { seen.add("downloaded") }
        override fun onDownloadError() { seen.add("error") }
        override fun onInstallComplete() { seen.add("installed") }
    }

    @After
    fun resetTbs() {
        TbsManager.enabled = true
        TbsManager.userAgentInfo = null
    }

    @Test
    fun userAgentCarriesSdkAndAppPartsOnce() {
        // Name, version and extra key/value pairs are expected to render as App/poetry
        // (version/3.1.0; ch/huawei).
        TbsManager.userAgentInfo = AppInfo("poetry", "3.1.0", mapOf("ch" to "huawei"))
        val ua = XZWebView(context).settings.userAgentString
        val parts = " XZWebView/1.0.0 (JSBridge/2) App/poetry (version/3.1.0; ch/huawei)"
        assertTrue(ua, ua.endsWith(parts))
        // The number of split pieces minus one is how many times XZWebView/ occurs; the SDK part
        // must be added only once.
        assertEquals(ua, 1, ua.split("XZWebView/").size - 1)
    }

    @Test
    fun scrollingIsReportedToTheListener() {
        val webView = XZWebView(context)
        val scrolls = mutableListOf<List<Int>>()
        webView.setWebViewScrollChangeListener(object : ScrollChangeListener {
            override fun onScrollChanged(scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                scrolls.add(listOf(scrollX, scrollY, oldScrollX, oldScrollY))
            }
        })
        // Scrolls the underlying platform view. The listener gets the new and old positions, in
        // that order.
        webView.view.scrollTo(0, 120)
        assertEquals(listOf(listOf(0, 120, 0, 0)), scrolls)
    }

    /**
     * A minimal ConsoleMessage with a fixed source and line; only the level and the text vary.
     */
    private fun console(level: ConsoleMessage.MessageLevel, text: String) = object : ConsoleMessage {
        override fun messageLevel() = level
        override fun message() = text
        override fun sourceId() = "game.js"
        override fun lineNumber() = 1
    }

    @Test
    fun webGlNotSupportedSwitchesTbsOffAndInstallThenDoesNothing() {
        val errors = mutableListOf<Long>()
        val client = object : ConsoleMessageChromeClient() {
            override fun getUserAgent() = "ua"
            override fun onConsoleError(error: XZWebViewConsoleError) { errors.add(error.code) }
        }
        // A plain log line reports no error.
        client.onConsoleMessage(console(ConsoleMessage.MessageLevel.LOG, "hello"))
        client.onConsoleMessage(console(ConsoleMessage.MessageLevel.ERROR,
            "Failed to execute 'shaderSource' on 'WebGLRenderingContext'"))
        // A shader error is reported but leaves TBS enabled; only the not-support warning turns it
        // off.
        assertTrue(TbsManager.enabled)
        client.onConsoleMessage(console(ConsoleMessage.MessageLevel.WARNING, "THREE: not support webgl"))

        assertEquals(listOf(XZWebViewConsoleError.CODE_WEB_GL_SHADER_TYPE_ERROR,
            XZWebViewConsoleError.CODE_WEB_GL_NOT_SUPPORT), errors)
        assertFalse(TbsManager.enabled)
        val events = Events()
        TbsManager.addDownloadListener(events)
        try {
            TbsManager.install(context)
        } finally {
            TbsManager.removeDownloadListener(events)
        }
        // With TBS disabled, install must not report any download or install event.
        assertEquals(emptyList<String>(), events.seen)
    }

    @Test
    fun downloadStatusFollowsTheX5Callbacks() {
        val events = Events()
        TbsManager.addDownloadListener(events)
        try {
            // Drives the callbacks directly. isTbsDowning turns true on progress and false after
            // the install finishes.
            val callbacks = TbsManager.TbsCallbacks(TbsManager)
            callbacks.onDownloadProgress(42)
            assertTrue(TbsManager.isTbsDowning())
            callbacks.onDownloadFinish(107)
            // The finish with 107 is expected to surface as error, the finish with 100 as
            // downloaded, and the install with 220 as installed.
            callbacks.onDownloadFinish(100)
            callbacks.onInstallFinish(220)
            assertFalse(TbsManager.isTbsDowning())
        } finally {
            TbsManager.removeDownloadListener(events)
        }
        assertEquals(listOf("progress 42", "error", "downloaded", "installed"), events.seen)
    }
}
