/*
 * Holds app-wide setup: the Application and app id stored by init, a main-looper Handler created
 * on first use, and a shared list of OkHttp interceptors. init must run before getApplication or
 * getAppId, or they throw RuntimeException.
 */
package com.ixtavan.ei.common.config

import android.app.Application
import android.os.Handler
import android.os.Looper
import okhttp3.Interceptor

object AppConfig {

    private val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }
    private var app: Application? = null

    private var appId: String = ""

    val interceptors = mutableListOf<Interceptor>()

    fun init(application: Application, appId: String) {
        this.app = application
        this.appId = appId
    }

    val application: Application
        @JvmName("application") get() = getApplication()

    val handler: Handler
        @JvmName("handler") get() = mainHandler

    fun getApplication(): Application {
        return app ?: throw RuntimeException("Please init in Application#onCreate first.")
    }

    fun getAppId(): String {
        // An empty id passed to init also makes this throw, as if init had never run.
        if (appId.isEmpty()) {
            throw RuntimeException("Please init AppId in Application#onCreate first.")
        } else {
            return appId
        }
    }

    fun addInterceptor(interceptor: Interceptor) {
        interceptors.add(interceptor)
    }

    fun getHandler(): Handler {
        return mainHandler
    }
}
