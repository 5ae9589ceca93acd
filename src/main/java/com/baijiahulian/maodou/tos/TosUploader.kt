/*
 * Uploads one file per call. On an IO coroutine it fetches temporary credentials, signs a PUT of
 * the file for REGION and endpoint, sends it, and then posts the outcome to the main thread. The
 * token fetch, the signing and the HTTP call all run inside one runCatching, so a failure in any
 * of them reaches callback.onError instead of being thrown.
 */
package com.baijiahulian.maodou.tos

import android.os.Handler
import android.os.Looper
import com.ixtavan.ei.common.http.RetrofitClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.io.IOException

/**
 * 文件上传到 TOS：取临时凭据（TosTokenApi），按 TOS4-HMAC-SHA256 签名后 PUT 到 endpoint/objectKey。
 * 回调在主线程。
 */
object TosUploader {
    /**
     * Returns the object itself, for callers that use an instance getter.
     */
    val instance: TosUploader
        get() = this

    /** Scheme and host the objects are put to; the bucket's own host unless set otherwise. */
    var endpoint = "https://${getTosHost()}"

    private const val REGION = "cn-beijing"

    private val tokenApi: TosTokenApi by lazy { RetrofitClient.instance.createService(TosTokenApi::class.java) }
    private val client = OkHttpClient()
    /**
     * SupervisorJob keeps one failed coroutine from cancelling the scope that later uploads share.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun upload(objectKey: String, file: File, callback: TosCallback) {
        scope.launch {
            val result = runCatching { put(objectKey, file, tokenApi.fetchToken()) }
            Handler(Looper.getMainLooper()).post {
                result.fold({ callback.onSuccess() }, { callback.onError(it) })
            }
        }
    }

    private fun put(objectKey: String, file: File, token: TOSToken) {
        // An empty key id means the token call gave no credentials. The token's statusCode goes
        // into the message that onError receives.
        if (token.accessKeyId.isEmpty()) throw IOException("no TOS credentials, status ${token.statusCode}")
        val base = endpoint.toHttpUrl()
        // The Host header OkHttp sends, which is the host that gets signed.
        val host = if (base.port == HttpUrl.defaultPort(base.scheme)) base.host else "${base.host}:${base.port}"
        // The request URL and the signature use the same encoded path. If they differed, the
        // signature would not match the request that is sent.
        val path = "/" + uriEncode(objectKey, false)
        val credentials = TOSCredentials(token.accessKeyId, token.accessKeySecret, token.securityToken)
        val request = Request.Builder()
            .url(endpoint.trimEnd('/') + path)
            .put(file.asRequestBody("application/octet-stream".toMediaType()))
        // The empty string is the query, and the payload hash is computed from the file. Each
        // signed name/value pair is then set as a request header.
        TosSigner.sign("PUT", host, path, "", TosSigner.hashFile(file), credentials, REGION)
            .forEach { (name, value) -> request.header(name, value) }
        // use closes the response. Any non-2xx status becomes an IOException, which upload passes
        // to onError.
        client.newCall(request.build()).execute().use {
            if (!it.isSuccessful) throw IOException("TOS PUT $objectKey: HTTP ${it.code}")
        }
    }
}
