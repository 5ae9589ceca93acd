package com.baijiahulian.maodou

import com.baijiahulian.maodou.backend.BackendServer
import com.baijiahulian.maodou.backend.WeChatServer
import com.ixtavan.ei.common.EiSdk
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.http.RetrofitClient
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import com.google.gson.Gson
import com.valdenix.maodou.poetry.wxapi.WxConfig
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
 * not give), which this local server answers with the body the test gave. WeChat's OAuth host goes
 * to its own stand-in ([wechat]).
 */
object TestBackend {
    val backend = BackendServer("YOUR_SIGN_SECRET")
    val wechat = WeChatServer(WxConfig.appId, WxConfig.appSecret)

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
            val answered = handlers.containsKey(url.encodedPath) || answers.containsKey(url.encodedPath)
            val port = if (url.host == "api.weixin.qq.com") wechat.port() else if (answered) server.port else backend.port()
            val ours = url.host.endsWith(".example") || url.host == "api.weixin.qq.com" || url.port == server.port
            chain.proceed(if (!ours) chain.request() else chain.request().newBuilder()
                .url(url.newBuilder().scheme("http").host("127.0.0.1").port(port).build()).build())
        })
    }

    /** Logs the stand-in's account for [phone] in, as the app's own login does, and returns it. */
    fun login(phone: String): BackendServer.Account {
        answer("/", "")
        val account = backend.accountFor(phone)
        AuthManager.instance.setUserInfo = Gson().fromJson(backend.login(account), UserInfo::class.java)
        return account
    }

    /** Answers [path] with [body] from now on, and points BackendEnv here. */
    fun answer(path: String, body: String) {
        EiSdk.init(RuntimeEnvironment.getApplication(), "test-app")
        // each test's MainApplication adds the app's interceptor again (a device makes one a process):
        // RetrofitClient, made once, would sign every request as often
        AppConfig.interceptors.retainAll(AppConfig.interceptors.distinctBy { it.javaClass })
        BackendEnv.instance.apiUrl = server.url("/").toString()
        answers[path] = body
    }

    /** Sends [path] to the stand-in again. */
    fun forget(path: String) {
        answers.remove(path)
        handlers.remove(path)
    }

    /** Answers [path] through [handler] from now on, and points BackendEnv here. */
    fun handle(path: String, handler: Dispatcher) {
        answer(path, "")
        handlers[path] = handler
    }
}
