/*
 * A request body that serializes a map to JSON with Gson once, lazily, and reuses that text for
 * the length, the upload and toString.
 */
package com.valravia.xzkit.core.network

import com.google.gson.Gson
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink

internal class JsonRequestBody(private val payload: Map<String, Any?>?) : RequestBody() {

    override fun contentType() = mediaType

    override fun contentLength() = writeOrMeasure(null, true)

    override fun writeTo(sink: BufferedSink) {
        writeOrMeasure(sink, false)
    }

    private fun writeOrMeasure(target: BufferedSink?, measure: Boolean): Long {
        val sink = if (measure) Buffer() else target!!.buffer

        sink.writeUtf8(json)

        // Measuring writes into a scratch buffer, reads its size and then clears it, while writing
        // returns 0, which writeTo ignores.
        return if (measure) sink.size.apply { sink.clear() } else 0
    }

    override fun toString(): String {
        val charset = "application/json".toMediaTypeOrNull()
        return json
    }

    private val json: String by lazy {
        // A null payload gives an empty body of length 0.
        if (payload == null) "" else Gson().toJson(payload)
    }

    companion object {

        private val mediaType: MediaType? = "application/json".toMediaTypeOrNull()
    }
}
