/*
 * Signs outgoing OkHttp requests. GET requests get shared app and device parameters, plus uid and
 * did, merged into the query string. POST requests with a form body get them merged into the form.
 * A sign from HttpUtils.getSign over all collected parameters is then appended, and each handled
 * request gets a utoken header. Hosts containing an ignored fragment pass through unchanged, and
 * methods other than GET and POST are only logged.
 */
package com.ixtavan.ei.common.http

import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.user.AuthManager
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class ApiInterceptor : Interceptor {

    companion object {}

    /**
     * CommonParams builds a new map on each read, so this field keeps one instance. The
     * interceptor changes it only under its own lock, so concurrent requests don't mix their uid
     * values.
     */
    private val commonParams: MutableMap<String, String> = CommonParams.commonParams

    private fun injectQueryParams(request: Request): Request {
        // Seeded with the existing query parameters so the sign covers them along with the
        // injected ones. LinkedHashMap keeps insertion order.
        val params = LinkedHashMap<String, String?>()
        val httpUrl = request.url
        httpUrl.queryParameterNames.forEach { key ->
            params[key] = httpUrl.queryParameter(key)
        }
        val requestBuilder = request.newBuilder2()
        val urlBuilder = httpUrl.newBuilder()
        // A logged-out user contributes an empty uid rather than dropping the key.
        val uid = AuthManager.instance.userInfo2?.uid ?: ""
        synchronized(commonParams) {
            commonParams["uid"] = uid
            commonParams["did"] = CommonParams.did
            // Each common key replaces any same-named query parameter, so a caller's did=abc is
            // overwritten in both the URL and the signed map.
            commonParams.forEach { (key, value) ->
                urlBuilder.removeAllQueryParameters(key)
                urlBuilder.addQueryParameter(key, value)

                params[key] = value
            }
        }

        val sign = HttpUtils.getSign(params)
        LoganUtils.logDebug("ApiInterceptor", "injectParamsIntoUrl sign: $sign")

        // The sign is added after hashing, so it is never part of its own input.
        urlBuilder.addQueryParameter("sign", sign)
        requestBuilder.url(urlBuilder.build())
        return requestBuilder.build()
    }

    /**
     * Returns null when the body is not a FormBody (for example JSON or no body), and intercept
     * then only adds the header.
     */
    private fun injectFormParams(request: Request): Request? {
        val body = request.body
        if (body is FormBody) {
            val builder = FormBody.Builder()
            val params = LinkedHashMap<String, String?>()

            val uid = AuthManager.instance.userInfo2?.uid ?: ""
            synchronized(commonParams) {
                commonParams["uid"] = uid
                commonParams["did"] = CommonParams.did
                commonParams.forEach { (key, value) ->
                    builder.add(key, value)
                    params[key] = value
                }
                // Original fields whose name matches a common key are dropped so the injected
                // value wins. The others are copied in encoded form so they are not encoded twice.
                for (i in 0 until body.size) {
                    val name = body.name(i)
                    if (!commonParams.containsKey(name)) {
                        builder.addEncoded(body.encodedName(i), body.encodedValue(i))
                        params[body.name(i)] = body.value(i)
                    }
                }
            }
            val sign = HttpUtils.getSign(params)
            LoganUtils.logDebug("ApiInterceptor", "injectParamsIntoForm: $sign")

            builder.add("sign", sign)
            // The request is rebuilt as a POST with the new form replacing the original body.
            return request.newBuilder2().post(builder.build()).build()
        }
        return null
    }

    private fun Request.newBuilder2(): Request.Builder {
        return this.newBuilder()
            .addHeader("utoken", AuthManager.instance.token2)
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        if (isIgnoredUrl(request)) {
            //其他请求不需要统一拼接参数
            LoganUtils.logDebug("ApiInterceptor", "intercept: ignored url ${request.url}")
            return chain.proceed(request)
        }
        // The method is uppercased so the match ignores case.
        when (request.method.toUpperCase()) {
            "GET" -> {
                request = injectQueryParams(request)
                LoganUtils.logDebug("ApiInterceptor", "intercept: get url = ${request.url}")
            }

            "POST" -> {
                request = injectFormParams(request) ?: request.newBuilder2().build()
                LoganUtils.logDebug("ApiInterceptor", "intercept: post url = ${request.url}")
            }

            else -> {
                LoganUtils.logDebug(
                    "ApiInterceptor",
                    "intercept: special method url = ${request.url}  ${request.method}"
                )
            }
        }
        return chain.proceed(request)
    }

    private fun isIgnoredUrl(request: Request): Boolean {
        // Matching uses a substring of the host, so any host containing this text is skipped.
        val ignoredUrls = arrayListOf(
            "weixin"
        )
        ignoredUrls.forEach { url ->
            if (request.url.host.contains(url)) {
                return true
            }
        }
        return false
    }

}
