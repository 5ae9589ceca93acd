/*
 * Runs XZDataRequest against a local MockWebServer and checks each response form: a body as a
 * string, a body streamed to a file with progress reports, a 404 as an XZHttpStatusException
 * failure, and JSON read into a Kotlin data class. It also checks the coroutine form, which posts
 * its parameters as JSON. Callback results come on another thread, so await blocks on a latch
 * until one arrives.
 */
package com.valravia.xzkit.core.network

import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class XZDataRequestTest {
    @get:Rule
    val folder = TemporaryFolder()
    private val server = MockWebServer()

    @After
    fun stop() = server.shutdown()

    /**
     * Turns a callback call into a blocking one. start gets a callback that stores the result and
     * releases the latch. If no result arrives within 10 seconds, the test fails with "no result".
     */
    private fun <T> await(start: ((NetworkResult<T, Exception>) -> Unit) -> Unit): NetworkResult<T, Exception> {
        val latch = CountDownLatch(1)
        var result: NetworkResult<T, Exception>? = null
        // The result is stored before countDown, so the read after latch.await sees it.
        start { result = it; latch.countDown() }
        assertTrue("no result", latch.await(10, TimeUnit.SECONDS))
        return result!!
    }

    private fun url(path: String) = server.url(path).toString()

    @Test
    fun stringRequestGivesTheBody() {
        server.enqueue(MockResponse().setBody("床前明月光"))
        val result = await<String> { XZDataRequest.create(url("/poem")).responseString(it) }
        assertEquals("床前明月光", result.outcome.value)
        assertEquals(200, result.statusCode)
        // A request made without parameters goes out as a GET.
        assertEquals("GET", server.takeRequest().method)
    }

    @Test
    fun fileRequestWritesTheFileAndReportsProgress() {
        // 100,000 bytes cycling through 0 to 250, so a dropped or misplaced chunk shows up in the
        // byte comparison.
        val bytes = ByteArray(100_000) { (it % 251).toByte() }
        server.enqueue(MockResponse().setBody(Buffer().write(bytes)))
        // The audio subfolder does not exist beforehand, yet the test expects responseFile to
        // write the file there.
        val target = File(folder.root, "audio/poem.mp3")
        // Synchronized because progress reports may come on a thread other than the one making the
        // assertions.
        val progress = Collections.synchronizedList(mutableListOf<Pair<Long, Long>>())
        val request = XZDataRequest.create(url("/poem.mp3"), progressCallback = { read, total -> progress += read to total })

        val result = await<File> { request.responseFile(target, callback = it) }

        assertEquals(target, result.outcome.value)
        assertArrayEquals(bytes, target.readBytes())
        // More than one report shows that progress arrives in chunks. The last report must have
        // bytes read equal to the total.
        assertTrue(progress.size > 1)
        assertEquals(100_000L to 100_000L, progress.last())
    }

    @Test
    fun notFoundIsAnHttpStatusFailure() {
        server.enqueue(MockResponse().setResponseCode(404))
        val result = await<String> { XZDataRequest.create(url("/missing")).responseString(it) }
        val exception = (result.outcome as Failure).getException()
        assertEquals(404, (exception as XZHttpStatusException).code)
        // A failure's outcome carries no value.
        assertEquals(null, result.outcome.value)
    }

    data class Poem(val title: String, val lines: Int = 4)

    @Test
    fun jsonReplyIsReadIntoAKotlinClassWithItsDefaults() {
        /**
         * The author field, which Poem lacks, is ignored, and the missing lines field takes its
         * default of 4.
         */
        server.enqueue(MockResponse().setBody("""{"title":"春晓","author":"孟浩然"}"""))
        val result = await<Any> { XZDataRequest.create(url("/poem.json")).responseJson(Poem::class, it) }
        assertEquals(Poem("春晓", 4), result.outcome.value)
    }

    @Test
    fun coroutineFormPostsJsonAndDecodesTheReply() {
        server.enqueue(MockResponse().setBody("""["春晓","静夜思"]"""))
        // Passing a parameter map makes the request a POST with a JSON body, as the last
        // assertions check.
        val request = XZDataRequest.create(url("/titles"), mapOf("level" to 2))

        val result = runBlocking { DataRequestCoroutine.perform<List<String>>(request) }

        assertEquals(listOf("春晓", "静夜思"), result.outcome.value)
        val sent = server.takeRequest()
        assertEquals("POST", sent.method)
        assertEquals("""{"level":2}""", sent.body.readUtf8())
    }
}
