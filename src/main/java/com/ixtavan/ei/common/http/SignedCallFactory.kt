package com.ixtavan.ei.common.http

import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Makes Retrofit's calls on the client whose interceptors (ApiInterceptor among those added to
 * AppConfig) add the common parameters and the sign.
 */
class SignedCallFactory(private val client: OkHttpClient) : Call.Factory {
    override fun newCall(request: Request): Call = client.newCall(request)
}
