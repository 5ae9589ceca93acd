package com.baijiahulian.maodou

import com.ixtavan.ei.common.EiSdk
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.http.RetrofitClient
import okhttp3.Interceptor
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.ConcurrentHashMap

/**
 * The backend for tests that go through RetrofitClient.instance, which reads BackendEnv's URL once:
 * one local server for all of them, answering each path with the body a test gave it. Requests for
 * the log-config host, which the code names outright, are routed to it as well.
 */
object TestBackend {
    private val answers = ConcurrentHashMap<String, String>()
    private val handlers = ConcurrentHashMap<String, Dispatcher>()

    val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = handlers[request.requestUrl!!.encodedPath]?.dispatch(request)
                ?: answers[request.requestUrl!!.encodedPath]?.let { MockResponse().setBody(it) } ?: MockResponse().setResponseCode(404)
        }
        start()
    }

    init {
        val made = RetrofitClient::class.java.getDeclaredField("lazyInstance").apply { isAccessible = true }.get(null) as Lazy<*>
        check(!made.isInitialized()) { "RetrofitClient.instance was made before TestBackend: such tests must use TestBackend" }
        EiSdk.init(RuntimeEnvironment.getApplication(), "test-app")
        AppConfig.addInterceptor(Interceptor { chain ->
            val url = chain.request().url
            chain.proceed(if (url.host != "log.example") chain.request() else chain.request().newBuilder()
                .url(url.newBuilder().scheme("http").host(server.hostName).port(server.port).build()).build())
        })
    }

    /** Answers [path] with [body] from now on, and points BackendEnv here. */
    fun answer(path: String, body: String) {
        EiSdk.init(RuntimeEnvironment.getApplication(), "test-app")
        BackendEnv.instance.apiUrl = server.url("/").toString()
        answers[path] = body
    }

    /** Answers [path] through [handler] from now on, and points BackendEnv here. */
    fun handle(path: String, handler: Dispatcher) {
        answer(path, "")
        handlers[path] = handler
    }
}
