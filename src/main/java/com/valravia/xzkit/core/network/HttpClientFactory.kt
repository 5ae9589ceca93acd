/*
 * Lazily builds one shared OkHttpClient with 45-second timeouts. An interceptor adds the
 * provider's default headers to every outgoing request, and an authenticator retries a challenged
 * request with refreshed headers. headerProvider is read on each request, so it may be set or
 * changed after the client exists. The companion object is itself a factory and serves as a shared
 * default instance.
 */
package com.valravia.xzkit.core.network

import com.lantelor.logging.Logger
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

open class HttpClientFactory {

    var headerProvider: HeaderProvider? = null

    protected open val client: OkHttpClient by lazy {
        val builder = OkHttpClient.Builder()
        builder.connectTimeout(45, TimeUnit.SECONDS)
        builder.readTimeout(45, TimeUnit.SECONDS)
        builder.writeTimeout(45, TimeUnit.SECONDS)

        // add default headers interceptor
        builder.addInterceptor { chain ->
            val defaultHeaders = headerProvider?.defaultHeaders()
            val finalRequest = if (defaultHeaders.isNullOrEmpty()) {
                chain.request()
            } else {

                Logger.debug("XZDataRequest") {
                    "[Request Default Headers]:\n$defaultHeaders"
                }

                val builder = chain.request().newBuilder()
                for (header in defaultHeaders) {
                    // header() replaces any existing value of the same name instead of adding a
                    // second one.
                    builder.header(header.key, header.value)
                }
                builder.build()
            }
            chain.proceed(finalRequest)
        }
        // add http request authenticator to refresh headers in 401 case
        builder.authenticator { _, response ->
            val oldHeaders = response.request.headers
            val refreshedHeaders = headerProvider?.refreshHeaders(oldHeaders)
            if (refreshedHeaders.isNullOrEmpty()) {
                // Returning null tells OkHttp not to retry, so the 401 response is delivered as it
                // is.
                null
            } else {
                val builder = response.request.newBuilder()
                for (header in refreshedHeaders) {
                    builder.header(header.key, header.value)
                }
                return@authenticator builder.build()
            }
        }
        builder.addInterceptor { chain ->
            chain.proceed(chain.request())
        }

        val client = builder.build()
        // Allows up to 10 concurrent requests to one host, and is set on the dispatcher after the
        // client is built.
        client.dispatcher.maxRequestsPerHost = 10
        client
    }

    companion object : HttpClientFactory()
}
