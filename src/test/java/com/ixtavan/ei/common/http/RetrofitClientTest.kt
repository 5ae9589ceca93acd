/*
 * Checks that services built by RetrofitClient add the shared request parameters, the user id, an
 * md5 sign and the utoken header to both GET queries and form POST bodies. setUp registers exactly
 * one ApiInterceptor in the global AppConfig list and points BackendEnv at a local MockWebServer,
 * so the test reads back the requests the client actually sent. The test recomputes the sign
 * itself with expectedSign and compares it with the one on the wire.
 */
package com.ixtavan.ei.common.http

import com.ixtavan.ei.common.EiSdk
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.user.AuthManager
import io.reactivex.Observable
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import java.net.URLDecoder
import java.security.MessageDigest

/**
 * Two endpoints, one with a query parameter and one form-encoded, so the interceptor is checked in
 * both places where parameters can live.
 */
interface PoemApi {
    @GET("poem/search")
    fun search(@Query("title") title: String): Observable<BaseResponse<String>>

    @FormUrlEncoded
    @POST("poem/like")
    fun like(@Field("poemId") poemId: String): Observable<BaseResponse<String>>
}

@RunWith(RobolectricTestRunner::class)
class RetrofitClientTest {
    private val server = MockWebServer()

    @Before
    fun setUp() {
        EiSdk.init(RuntimeEnvironment.getApplication(), "test-app")
        // MainApplication adds one ApiInterceptor each time Robolectric creates it: keep a single one.
        AppConfig.interceptors.removeAll { it is ApiInterceptor }
        AppConfig.addInterceptor(ApiInterceptor())
        server.start()
        // The server must be started before url() is asked for its address; every request the
        // client makes then lands on it.
        BackendEnv.instance.apiUrl = server.url("/").toString()
    }

    @After
    fun tearDown() = server.shutdown()

    /** md5 of "k=v&" over the non-empty parameters but sign, sorted by name, followed by the secret. */
    private fun expectedSign(params: Map<String, String>): String {
        // Example: {b=2, a=1, c=""} gives "a=1&b=2&" plus the secret. %02x turns each digest byte,
        // negative ones included, into two lowercase hex digits.
        val text = params.filter { it.key != "sign" && it.value.isNotEmpty() }.toSortedMap()
            .entries.joinToString("") { "${it.key}=${it.value}&" } + "YOUR_SIGN_SECRET"
        return MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    @Test
    fun getAndFormPostCarryTheCommonParametersAndTheirSign() {
        // One queued body per call, served in order. ResultTransformer is expected to turn each
        // body into its data, "ok".
        repeat(2) { server.enqueue(MockResponse().setBody("""{"code":"0","msg":"","data":"ok"}""")) }
        val api = RetrofitClient().createService(PoemApi::class.java)
        assertEquals("ok", api.search("静夜思").compose(ResultTransformer()).blockingFirst())
        assertEquals("ok", api.like("7").compose(ResultTransformer()).blockingFirst())

        val get = server.takeRequest()
        val url = get.requestUrl!!
        val query = url.queryParameterNames.associateWith { url.queryParameter(it)!! }
        val post = server.takeRequest()
        // The form body is split on & and on the first =, then each name and value is URL-decoded,
        // giving the same map shape as the query.
        val form = post.body.readUtf8().split("&").map { it.split("=", limit = 2) }
            .associate { URLDecoder.decode(it[0], "UTF-8") to URLDecoder.decode(it[1], "UTF-8") }

        // Both parameters must survive encoding and decoding unchanged, including the non-ASCII
        // title.
        assertEquals("静夜思" to "7", query["title"] to form["poemId"])
        for ((request, params) in listOf(get to query, post to form)) {
            CommonParams.commonParams.forEach { (key, value) -> assertEquals(key, value, params[key]) }
            assertEquals(AuthManager.instance.uid, params["uid"])
            assertEquals(expectedSign(params), params["sign"])
            assertEquals(AuthManager.instance.token2, request.getHeader("utoken"))
        }
    }
}
