/*
 * For replies with no payload, it unwraps the server envelope and passes the outcome on only when
 * every filter accepts it.
 */
package com.valravia.xzkit.core.service

import com.valravia.xzkit.core.network.NetworkResult
import com.valravia.xzkit.core.network.Outcome

internal class ServerReturnCallback(
    private val api: XZBaseApi,
    private val serviceBack: ((Outcome<Unit, Exception>) -> Unit)?
) : (NetworkResult<XZServerReturn<Unit>, Exception>) -> Unit {

    override fun invoke(response: NetworkResult<XZServerReturn<Unit>, Exception>) {
        // Parsing runs first, so filters see an unwrapped success or failure.
        val ret = api.parseResponse(response)
        // A rejected outcome is silently dropped.
        if (api.applyFilters(ret)) {
            serviceBack?.invoke(ret)
        }
    }
}
