/*
 * Wraps an OkHttp response body so that reading its source reports the cumulative bytes read to an
 * optional listener. Content type and length pass straight through. The counting source is built
 * lazily once, so every source() call shares one running total.
 */
package com.valravia.xzkit.core.network

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Source
import okio.buffer

internal class ProgressResponseBody(
    private val responseBody: ResponseBody,
    private val progressListener: ((bytesRead: Long, contentLength: Long) -> Unit)?
) : ResponseBody() {

    private val bufferedSource: BufferedSource by lazy { responseBody.source().countingSource().buffer() }

    override fun contentType(): MediaType? = responseBody.contentType()

    override fun contentLength(): Long = responseBody.contentLength()

    override fun source(): BufferedSource = bufferedSource

    private fun Source.countingSource(): Source {
        return object : ForwardingSource(this) {
            private var totalBytes = 0L
            override fun read(sink: Buffer, byteCount: Long): Long {
                val read = super.read(sink, byteCount)
                val listener = progressListener
                // End of stream (-1) is never added, so the total only grows. With no listener,
                // nothing is counted at all.
                if (listener != null && read != -1L) {
                    totalBytes += read
                    // The second argument is the wrapped body's contentLength, which OkHttp gives
                    // as -1 when it is unknown.
                    listener(totalBytes, responseBody.contentLength())
                }
                return read
            }
        }
    }
}
