/*
 * Runs DownloadUtil.download against a MockWebServer. It checks that progress rises to 100, that
 * the Range header starts at the size of any partial file, and that the whole body replaces the
 * partial file when the server ignores the range. It also checks that a 416 deletes the partial
 * file, drops the task and fails with a RuntimeException.
 */
package com.ixtavan.ei.a

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DownloadUtilTest {
    @get:Rule
    val folder = TemporaryFolder()
    /**
     * A new server comes with each test instance and is shut down in tearDown.
     */
    private val server = MockWebServer()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun downloadReportsProgressAndWritesTheFile() {
        // Byte values cycle through 0..250, so a shifted or misordered chunk fails the array
        // comparison.
        val bytes = ByteArray(50_000) { (it % 251).toByte() }
        server.enqueue(MockResponse().setBody(Buffer().write(bytes)))
        // The "poems" folder does not exist yet, so the file is only found if the download creates
        // it.
        val file = File(folder.root, "poems/book.zip")

        // toList().blockingGet() gathers every emission until the stream completes.
        val progress = DownloadUtil.download(server.url("/book.zip").toString(), file.path)
            .map { it.progress }.toList().blockingGet()

        assertEquals(progress.sorted(), progress)
        assertEquals(100, progress.last())
        assertArrayEquals(bytes, file.readBytes())
        assertEquals("bytes=0-", server.takeRequest().getHeader("Range"))
    }

    @Test
    fun aServerThatIgnoresTheRangeHasItsWholeBodyWrittenInPlaceOfThePartialFile() {
        val bytes = ByteArray(50_000) { (it % 251).toByte() }
        server.enqueue(MockResponse().setBody(Buffer().write(bytes)))
        // The 10,000 bytes already present make the request ask from byte 10000. The server
        // answers 200 with the full 50,000 bytes, and the file must end up exactly those 50,000
        // bytes, not 60,000.
        val file = folder.newFile("book.zip").apply { writeBytes(bytes.copyOf(10_000)) }

        val progress = DownloadUtil.download(server.url("/book.zip").toString(), file.path)
            .map { it.progress }.toList().blockingGet()

        assertEquals("bytes=10000-", server.takeRequest().getHeader("Range"))
        assertEquals(100, progress.last())
        assertArrayEquals(bytes, file.readBytes())
    }

    @Test
    fun rangeNotSatisfiableDeletesThePartialFile() {
        server.enqueue(MockResponse().setResponseCode(416))
        val file = folder.newFile("part.zip").apply { writeBytes(ByteArray(10)) }
        val url = server.url("/part.zip").toString()

        // test().await() waits for the stream to end, and errors().single() requires exactly one
        // error.
        val error = DownloadUtil.download(url, file.path).test().await().errors().single()

        assertEquals("bytes=10-", server.takeRequest().getHeader("Range"))
        assertEquals(RuntimeException::class.java, error.javaClass)
        assertFalse(file.exists() || DownloadUtil.hasTask(url))
    }
}
