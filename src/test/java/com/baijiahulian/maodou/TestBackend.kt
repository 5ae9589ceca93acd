package com.baijiahulian.maodou

import com.baijiahulian.maodou.backend.BackendServer
import com.ixtavan.ei.common.EiSdk
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.http.ApiInterceptor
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
 * The backend for tests that go through RetrofitClient.instance, which reads BackendEnv's URL once.
 * Every request for the hosts the app names (`*.example`) goes to the backend stand-in
 * ([backend], stubs/), except the paths a test answers itself here (error cases the stand-in would
 * not give), which this local server answers with the body the test gave.
 */
object TestBackend {
    val backend = BackendServer("YOUR_SIGN_SECRET")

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
        // Robolectric makes a MainApplication per test and each adds an ApiInterceptor to the
        // process-wide list, which would sign requests twice; a device has one.
        AppConfig.interceptors.removeAll { it is ApiInterceptor }
        AppConfig.addInterceptor(ApiInterceptor())
        AppConfig.addInterceptor(Interceptor { chain ->
            val url = chain.request().url
            val answered = handlers.containsKey(url.encodedPath) || answers.containsKey(url.encodedPath)
            val port = if (answered) server.port else backend.port()
            chain.proceed(if (!url.host.endsWith(".example") && url.port != server.port) chain.request() else chain.request().newBuilder()
                .url(url.newBuilder().scheme("http").host("127.0.0.1").port(port).build()).build())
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
