/*
 * Turns the callback-driven response call of an XZDataRequest into suspend functions that return
 * either raw bytes or a value decoded by a DeserializeStrategy. Each call suspends and registers a
 * CancelRequest, so that cancelling the coroutine cancels the request. It then starts the request
 * with a ResumeWith callback, which resumes the coroutine with the NetworkResult. Request errors
 * therefore come back inside the result rather than being thrown.
 */
package com.valravia.xzkit.core.network

import com.lantelor.logging.Logger
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.serialization.serializer

object DataRequestCoroutine {

    suspend fun performRequest(request: XZDataRequest): NetworkResult<ByteArray, Exception> {
        return suspendCancellableCoroutine { continuation ->
            continuation.invokeOnCancellation(CancelRequest(request))
            request.response(
                callback = ResumeWith(continuation),
            )
        }
    }

    suspend fun <V> perform(
        request: XZDataRequest,
        deserializeStrategy: DeserializeStrategy<V>
    ): NetworkResult<V, Exception> {
        return suspendCancellableCoroutine { continuation ->
            continuation.invokeOnCancellation(CancelRequest(request))
            request.response(
                deserializeStrategy = deserializeStrategy,
                callback = ResumeWith(continuation),
            )
        }
    }

    suspend inline fun <reified V> perform(
        request: XZDataRequest
    ): NetworkResult<V, Exception> {
        // Builds the strategy from the kotlinx.serialization serializer for the reified type V.
        return perform(request, KSerializeStrategy(serializer<V>()))
    }

    /** Cancels the request when the coroutine is cancelled; failures are only logged. */
    @PublishedApi
    internal class CancelRequest(private val request: ResponseCallback) : (Throwable?) -> Unit {

        override fun invoke(cause: Throwable?) {
            try {
                request.cancel()
            } catch (cause2: Throwable) {
                // Swallowed here, so an error while cancelling cannot escape the cancellation
                // handler.
                Logger.errorThrowable("XZDataRequestCoroutine", cause2)
            }
        }
    }

    @PublishedApi
    internal class ResumeWith<V>(private val continuation: CancellableContinuation<NetworkResult<V, Exception>>) :
        (NetworkResult<V, Exception>) -> Unit {

        override fun invoke(result: NetworkResult<V, Exception>) {
            continuation.resumeWith(Result.success(result))
        }
    }
}
