package com.valravia.xzkit.core.service

import com.valravia.xzkit.core.network.NetworkResult
import com.valravia.xzkit.core.network.Outcome

/**
 * Parses the server response and passes it on when every filter accepts it.
 */
internal class ParsedResultCallback2<T>(
    private val api: XZBaseApi,
    private val serviceBack: ((Outcome<T, Exception>) -> Unit)?
) : (NetworkResult<XZServerReturn<T>, Exception>) -> Unit {

    override fun invoke(response: NetworkResult<XZServerReturn<T>, Exception>) {
        // Envelope errors become Failure outcomes before the filters run.
        val ret = api.parseResponse(response)
        // A rejected outcome is dropped and serviceBack never sees it.
        if (api.applyFilters(ret)) {
            serviceBack?.invoke(ret)
        }
    }
}
