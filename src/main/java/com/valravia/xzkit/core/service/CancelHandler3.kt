/*
 * On invocation it cancels the wrapped request and disregards the passed cause.
 */
package com.valravia.xzkit.core.service

import com.valravia.xzkit.core.network.ResponseCallback
import com.lantelor.logging.Logger

private class CancelHandler3(private val request: ResponseCallback) : (Throwable?) -> Unit {
    override fun invoke(e: Throwable?) {
        try {
            request.cancel()
        } catch (ex: Throwable) {
            // A failing cancel is logged and swallowed so the caller continues.
            Logger.errorThrowable("XZBaseApiCoroutine", ex)
        }
    }
}
