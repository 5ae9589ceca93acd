/*
 * Turns raw network results into caller-facing outcomes: parseResponse unwraps the server envelope
 * and applyFilters decides delivery. The callbacks in this package parse first, then filter, and
 * only then invoke their listener; file downloads skip parsing and are filtered raw. Subclasses
 * supply the filter list that all delivery shares.
 */
package com.valravia.xzkit.core.service

import com.valravia.xzkit.core.network.Failure
import com.valravia.xzkit.core.network.NetworkResult
import com.valravia.xzkit.core.network.Outcome
import com.valravia.xzkit.core.network.Success

abstract class XZBaseApi {

    /**
     * Null and an empty list both let every outcome through, because all on an empty list is true.
     */
    abstract val filters: List<ResultFilter>?

    /**
     * Unwraps the server envelope: a missing code, a non-zero code or missing data on success become failures.
     */
    internal fun <T> parseResponse(result: NetworkResult<XZServerReturn<T>, Exception>): Outcome<T, Exception> = when (val outcome = result.outcome) {
        is Success -> {
            val response = outcome.value
            // The code is checked before data, so a reply without a code fails even when it
            // carries data.
            if (response.code != null) {
                // Only code 0 is success; for example code 401 reaches the server-failure branch.
                if (response.code == 0L) {
                    // A success with null data is malformed, so Success here never wraps null.
                    if (response.data != null) {
                        Success(
                            response.data
                        )
                    } else {
                        Failure(XZError(false, "Response from Server must contain keys 'data' when success"))
                    }
                } else {
                    // The server's code, message and stack message all travel in the exception.
                    Failure(XZServerFailureException(response.code, response.message, response.stackMessage))
                }
            } else {
                Failure(XZError(false, "Response from Server must contain keys 'code'"))
            }
        }
        is Failure -> Failure(outcome.getException())
    }

    /**
     * True when no filters are set or every filter accepts the outcome.
     */
    internal fun <T> applyFilters(outcome: Outcome<T, Exception>): Boolean = filters?.all { it.accepts(outcome) } ?: true

}
