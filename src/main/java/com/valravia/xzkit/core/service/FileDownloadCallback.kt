/*
 * Delivers a file download outcome to the optional callback, but only if every filter accepts it.
 */
package com.valravia.xzkit.core.service

import com.valravia.xzkit.core.network.NetworkResult
import com.valravia.xzkit.core.network.Outcome
import java.io.File

internal class FileDownloadCallback(
    private val api: XZBaseApi,
    private val serviceBack: ((Outcome<File, Exception>) -> Unit)?
) : (NetworkResult<File, Exception>) -> Unit {

    override fun invoke(response: NetworkResult<File, Exception>) {
        // The raw outcome is filtered directly, since files carry no server envelope to parse.
        if (api.applyFilters(response.outcome)) {
            serviceBack?.invoke(response.outcome)
        }
    }
}
