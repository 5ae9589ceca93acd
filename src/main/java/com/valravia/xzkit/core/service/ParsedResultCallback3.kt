package com.valravia.xzkit.core.service

import com.valravia.xzkit.core.network.NetworkResult
import com.valravia.xzkit.core.network.Outcome

/**
 * Parses the server response and passes it on when every filter accepts it.
 */
internal class ParsedResultCallback3<T>(
    private val api: XZBaseApi,
    private val serviceBack: ((Outcome<T, Exception>) -> Unit)?
) : (NetworkResult<XZServerReturn<T>, Exception>) -> Unit {

    override fun invoke(response: NetworkResult<XZServerReturn<T>, Exception>) {
        // Filters receive the unwrapped outcome, so they can inspect server failures.
        val ret = api.parseResponse(response)
        // Delivery needs every filter to accept; otherwise nothing is called.
        if (api.applyFilters(ret)) {
            serviceBack?.invoke(ret)
        }
    }
}
