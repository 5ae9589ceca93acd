/*
 * Cancels the held request when called with any cause, including null.
 */
package com.valravia.xzkit.core.service

import com.valravia.xzkit.core.network.ResponseCallback
import com.lantelor.logging.Logger

private class CancelHandler2(private val request: ResponseCallback) : (Throwable?) -> Unit {
    override fun invoke(e: Throwable?) {
        try {
            request.cancel()
        } catch (ex: Throwable) {
            // Any throwable from cancel is logged here rather than propagated.
            Logger.errorThrowable("XZBaseApiCoroutine", ex)
        }
    }
}
