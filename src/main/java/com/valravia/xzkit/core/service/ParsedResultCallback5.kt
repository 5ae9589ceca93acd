package com.valravia.xzkit.core.service

import com.valravia.xzkit.core.network.NetworkResult
import com.valravia.xzkit.core.network.Outcome

/**
 * Parses the server response and passes it on when every filter accepts it.
 */
internal class ParsedResultCallback5<T>(
    private val api: XZBaseApi,
    private val serviceBack: ((Outcome<T, Exception>) -> Unit)?
) : (NetworkResult<XZServerReturn<T>, Exception>) -> Unit {

    override fun invoke(response: NetworkResult<XZServerReturn<T>, Exception>) {
        // Filters see the parsed outcome, including a missing code or data.
        val ret = api.parseResponse(response)
        // Nothing reaches serviceBack unless all filters accept.
        if (api.applyFilters(ret)) {
            serviceBack?.invoke(ret)
        }
    }
}
