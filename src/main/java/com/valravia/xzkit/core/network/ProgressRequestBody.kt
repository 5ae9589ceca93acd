/*
 * Wraps a RequestBody and reports upload progress, because writeTo routes the body through a
 * counting sink that calls the listener after each chunk. The content type, length, duplex flag
 * and one-shot flag all come from the wrapped body.
 */
package com.valravia.xzkit.core.network

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.internal.closeQuietly
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Sink
import okio.buffer

/**
 * A [RequestBody] that counts how many bytes written.
 *
 *
 * @param listener The callback that will be called when writing.
 * @param body [RequestBody]
 */
class ProgressRequestBody(val body: RequestBody, private val listener: ((bytesRead: Long, contentLength: Long) -> Unit)? = null) : RequestBody() {

    override fun contentType(): MediaType? = body.contentType()

    override fun contentLength(): Long = body.contentLength()

    override fun isDuplex(): Boolean = body.isDuplex()

    override fun isOneShot(): Boolean = body.isOneShot()

    override fun writeTo(sink: BufferedSink) {
        val sinkWithCounting = countingSink(sink).buffer()
        body.writeTo(sinkWithCounting)
        // Flushes the buffered bytes so that the last chunk passes through the counter before the
        // sink is closed.
        sinkWithCounting.flush()
        sinkWithCounting.closeQuietly()
    }

    private fun countingSink(delegate: Sink): Sink {
        return object : ForwardingSink(delegate) {
            private var bytesWritten: Long = 0
            private var totalBytes: Long = 0

            override fun write(source: Buffer, byteCount: Long) {
                super.write(source, byteCount)

                // The total is fetched on the first write and then kept, but a length of 0 is read
                // again on each write.
                if (totalBytes == 0L) totalBytes = contentLength()
                bytesWritten += byteCount
                // Counts are cumulative: an 8292-byte body written as 8192 and then 100 bytes
                // makes the listener see (8192, 8292) and then (8292, 8292).
                listener?.invoke(bytesWritten, totalBytes)
            }
        }
    }
}
