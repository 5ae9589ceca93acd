package com.baijiahulian.pay.sdk

import android.os.Looper
import com.baijiahulian.pay.sdk.api.ApiConfig
import com.baijiahulian.pay.sdk.api.http.HttpClient
import com.baijiahulian.pay.server.PayServer
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts the pay-server stand-in and points the pay SDK's test environment at it, logged out. */
class PayServerRule : ExternalResource() {
    lateinit var server: PayServer

    override fun before() {
        server = PayServer(64, "pay-secret")
        server.proxyTo()
        BJPayConst.appType = 64
        BJPayConst.appSecret = "pay-secret"
        BJPayConst.thirdToken = "user-token"
        BJPayConst.userKey = "user-1"
        ApiConfig.clearToken()
        HttpClient.init(RuntimeEnvironment.getApplication(), BJPayConst.EnvironmentType.TYPE_TEST)
    }

    override fun after() = server.stop()

    /** Runs the main looper until [done] holds (responses arrive from OkHttp's threads). */
    fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
