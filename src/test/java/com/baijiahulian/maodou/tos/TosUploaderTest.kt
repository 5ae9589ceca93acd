/*
 * Drives TosUploader against an in-process TosServer. setUp points the uploader's endpoint at that
 * server, each test makes TestBackend answer the token path with credentials, and upload() waits
 * on the main looper for the callback. One test reads the stored bytes back over plain HTTP, and
 * the other hands out credentials the server never issued and expects a 403.
 */
package com.baijiahulian.maodou.tos

import android.os.Looper
import com.baijiahulian.maodou.TestBackend
import com.baijiahulian.maodou.tos.server.TosServer
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TosUploaderTest {
    private val storage = TosServer()
    private val tokenPath = "/api/feihua/v2/volc/tos/token"

    @Before
    fun setUp() {
        // The endpoint is set on TosUploader itself, not on an instance, so it has to be set
        // before each test's upload.
        TosUploader.endpoint = storage.url()
    }

    @After
    fun tearDown() = storage.stop()

    /** Uploads and runs the main looper until the callback came: null on success, else the error. */
    private fun upload(key: String, file: File): Throwable? {
        var outcome: Result<Unit>? = null
        TosUploader.instance.upload(key, file, object : TosCallback {
            override fun onSuccess() { outcome = Result.success(Unit) }
            override fun onError(exception: Throwable) { outcome = Result.failure(exception) }
        })
        // Polls for at most 5000 ms, sleeping 10 ms and idling the main looper on each round so
        // callbacks posted there can run; if no outcome arrives in time, the !! below throws.
        val end = System.currentTimeMillis() + 5000
        while (outcome == null && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return outcome!!.exceptionOrNull()
    }

    @Test
    fun uploadedFileIsStoredUnderItsKey() {
        TestBackend.answer(tokenPath, storage.issueToken())
        // The 20000 bytes cycle through 0..250, so a shifted or cut-off copy would not match.
        val bytes = ByteArray(20000) { (it % 251).toByte() }
        val file = File.createTempFile("audio", ".wav").apply { writeBytes(bytes) }
        // The key holds slashes, non-ASCII characters and a space; addPathSegments splits it on
        // the slashes, so the GET reads it back at the same path.
        val key = "ops_audio/u1/7_1/朗读 1.wav"

        assertEquals(null, upload(key, file))
        val url = storage.url().toHttpUrl().newBuilder().addPathSegments(key).build()
        val stored = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().body!!.bytes()
        assertArrayEquals(bytes, stored)
    }

    @Test
    fun credentialsTheStorageNeverIssuedAreRejected() {
        TestBackend.answer(tokenPath, """{"StatusCode":"200","AccessKeyId":"AK1","AccessKeySecret":"s","SecurityToken":"t"}""")
        val error = upload("ops_audio/u1/x.wav", File.createTempFile("audio", ".wav"))
        assertTrue("$error", error!!.message!!.endsWith("HTTP 403"))
    }
}
