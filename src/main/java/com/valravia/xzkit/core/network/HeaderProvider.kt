/*
 * Supplies headers added to each request, and replacement headers when the server challenges a
 * request.
 */
package com.valravia.xzkit.core.network

interface HeaderProvider {

    fun defaultHeaders(): Map<String, String>?

    fun refreshHeaders(headers: Iterable<Pair<String, String>>): Map<String, String>?
}
