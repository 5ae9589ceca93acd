package com.valravia.xzkit.core.service

import com.valravia.xzkit.core.network.NetworkResult
import com.valravia.xzkit.core.network.Outcome

/**
 * Parses the server response and passes it on when every filter accepts it.
 */
internal class ParsedResultCallback4<T>(
    private val api: XZBaseApi,
    private val serviceBack: ((Outcome<T, Exception>) -> Unit)?
) : (NetworkResult<XZServerReturn<T>, Exception>) -> Unit {

    override fun invoke(response: NetworkResult<XZServerReturn<T>, Exception>) {
        // Parsing happens before filtering so filters judge the unwrapped result.
        val ret = api.parseResponse(response)
        // One rejecting filter is enough to suppress the callback.
        if (api.applyFilters(ret)) {
            serviceBack?.invoke(ret)
        }
    }
}
