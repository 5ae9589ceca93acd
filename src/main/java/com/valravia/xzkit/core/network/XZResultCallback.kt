/*
 * Turns OkHttp callbacks into a NetworkResult for one XZDataRequest. A transport error becomes a
 * Failure with no response, and a non-2xx code becomes Failure(XZHttpStatusException). A 2xx
 * response goes to the subclass's parseResponse, and any exception it throws is logged and wrapped
 * as a Failure. A canceled call delivers nothing.
 */
package com.valravia.xzkit.core.network

import com.lantelor.logging.Logger
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * Result 回调
 */
internal abstract class XZResultCallback<T>(
    private val request: XZDataRequest
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        if (call.isCanceled()) {
            return
        }
        val outcome: Outcome<T, Exception> = Failure(e)
        deliverResult(NetworkResult(outcome, request, null))
    }

    override fun onResponse(call: Call, response: Response) {
        if (call.isCanceled()) {
            response.close()
            return
        }

        var finalResponse = response
        val progressCallback = request.progressCallback
        val body = finalResponse.body
        if (body != null) {
            // The body is rewrapped so that reads made by parseResponse report progress to the
            // request's progressCallback.
            finalResponse = finalResponse.newBuilder()
                    .body(ProgressResponseBody(body, progressCallback))
                    .build()
        }
        // use closes the response once deliverResult returns, so its body is closed after
        // delivery.
        finalResponse.use {
            val outcome: Outcome<T, Exception> = if (it.isSuccessful) {
                try {
                    parseResponse(call, it)
                } catch (exception: Exception) {
                    Logger.errorThrowable("XZResultCallback", exception)
                    Failure(exception)
                }
            } else {
                Failure(XZHttpStatusException(it.code, it.message))
            }
            // Checked again because cancellation may arrive while parsing; the response is still
            // closed by use.
            if (call.isCanceled()) return
            deliverResult(NetworkResult(outcome, request, it))
        }
    }

    /**
     * 数据解析
     */
    @Throws(IOException::class)
    abstract fun parseResponse(call: Call, response: Response): Outcome<T, Exception>

    abstract fun deliverResult(result: NetworkResult<T, Exception>)
}
