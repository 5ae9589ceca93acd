/*
 * Bundles a request's Outcome with the request and the raw OkHttp response. The response is null
 * when the transport fails, and in that case headers is empty and statusCode is null.
 */
package com.valravia.xzkit.core.network

import okhttp3.Response
import java.util.Locale

/**
 * 后台请求结果封装
 */
class NetworkResult<V, out E: Exception>(
    val outcome: Outcome<V, E>,
    val request: XZDataRequest,
    val response: Response?
) {
    /**
     * 响应的所有的头，key 是小写的
     */
    val headers: Map<String, String> by lazy { 
        response?.headers?.let {
            mutableMapOf<String, String>().apply { 
                for (i in 0 until it.size) {
                    // Names are lowercased with Locale.US, so a repeated header keeps only its
                    // last value.
                    this[it.name(i).toLowerCase(Locale.US)] = it.value(i)
                }
            }
        } ?: emptyMap()
    }
    
    /**
     * HTTP 响应的状态码
     */
    val statusCode = response?.code
}
