/*
 * Builds one shared Retrofit instance whose calls run through an OkHttp client carrying the
 * AppConfig interceptors and body logging. The client is built first and then wrapped in
 * SignedCallFactory for Retrofit, which also gets an RxJava2 call adapter and a Gson converter.
 * HttpEventLogger and OkHttpLogger send connection events and HTTP traffic to LoganUtils.
 */
package com.ixtavan.ei.common.http

import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.utils.LoganUtils
import com.google.gson.GsonBuilder
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.concurrent.TimeUnit

class RetrofitClient {
  /**
   * Read once, when the singleton is constructed.
   */
  private val baseUrl = BackendEnv.instance.apiUrl
  private val okHttpClient: OkHttpClient = buildOkHttpClient()
  /**
   * Must stay below okHttpClient, because initializers run in declaration order and
   * buildRetrofitBuilder reads okHttpClient.
   */
  private val retrofit = buildRetrofitBuilder().build()

  fun <S> createService(serviceClass: Class<S>): S {
    // Logs the current apiUrl next to the URL Retrofit was built with, so any difference shows in
    // the log.
    LoganUtils
        .logDebug("okhttp",
            "createService " + serviceClass.name + "  api : " + BackendEnv.instance
                .apiUrl + "  " + retrofit.baseUrl())
    return retrofit.create(serviceClass)
  }

  private fun buildOkHttpClient(): OkHttpClient {
    val httpBuilder = OkHttpClient.Builder()

    httpBuilder.eventListener(HttpEventLogger())
    AppConfig.interceptors.forEach {
      httpBuilder.addInterceptor(it)
    }
    // Added after the AppConfig interceptors, so it logs requests as they left them; BODY level
    // writes headers and full bodies.
    httpBuilder.addInterceptor(HttpLoggingInterceptor(OkHttpLogger).setLevel(HttpLoggingInterceptor.Level.BODY))
    httpBuilder.connectTimeout(15, TimeUnit.SECONDS)
      return httpBuilder.build()
  }

  private fun buildRetrofitBuilder(): Retrofit.Builder {
    val gsonBuilder = GsonBuilder()
    return Retrofit.Builder()
        .validateEagerly(false)
        .baseUrl(baseUrl)
        .callFactory(SignedCallFactory(okHttpClient))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))
  }

  class HttpEventLogger : EventListener() {
    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
      LoganUtils.logDebug("https",
              "dns end: domainName: $domainName ${inetAddressList.map { InetAddress.getByAddress(it.address).toString() }.joinToString(",")}")
      super.dnsEnd(call, domainName, inetAddressList)
    }

    override fun connectEnd(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?) {
      LoganUtils.logDebug("https",
              "baseurl: ${call.request().url.host} address: ${InetAddress.getByAddress(inetSocketAddress.address.address)} proxy: ${(proxy.address() as? InetSocketAddress)?.address?.address?.let {
                InetAddress.getByAddress(it)}}")
      super.connectEnd(call, inetSocketAddress, proxy, protocol)
    }

    override fun connectFailed(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?, ioe: IOException) {
      LoganUtils.logDebug("https",
              "baseurl: ${call.request().url.host} address: ${InetAddress.getByAddress(inetSocketAddress.address.address)} proxy: ${(proxy.address() as? InetSocketAddress)?.address?.address?.let {
                InetAddress.getByAddress(it)}}")
      super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe)
    }

      override fun secureConnectEnd(call: Call, handshake: Handshake?) {
        LoganUtils.logDebug( "https",
                "certificate: ${handshake?.peerCertificates?.getOrNull(0)}")
        super.secureConnectEnd(call, handshake)
      }
  }

  companion object {
    /**
     * The default lazy is synchronized, so one client is built, on first access of instance.
     */
    private val lazyInstance = lazy {
      RetrofitClient()
    }

    val instance: RetrofitClient by lazyInstance
  }

  object OkHttpLogger : HttpLoggingInterceptor.Logger {
    override fun log(message: String) {
      LoganUtils.logDebug(
              "okhttp", message)
    }
  }


}
