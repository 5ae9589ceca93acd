package com.valravia.xzkit.core.service

import com.valravia.xzkit.core.network.NetworkResult
import com.valravia.xzkit.core.network.Outcome

/**
 * Parses the server response and passes it on when every filter accepts it.
 */
internal class ParsedResultCallback<T>(
    private val api: XZBaseApi,
    private val serviceBack: ((Outcome<T, Exception>) -> Unit)?
) : (NetworkResult<XZServerReturn<T>, Exception>) -> Unit {

    override fun invoke(response: NetworkResult<XZServerReturn<T>, Exception>) {
        // Parse first so filters also see envelope errors, not just transport ones.
        val ret = api.parseResponse(response)
        // If any filter rejects the outcome, serviceBack is not called.
        if (api.applyFilters(ret)) {
            serviceBack?.invoke(ret)
        }
    }
}
