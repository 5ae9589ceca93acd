/*
 * Wraps one OkHttp call and turns its asynchronous response into a typed result: plain text, raw
 * bytes, a file on disk, a Gson tree, an object decoded by JsonConverter, or a value from a
 * DeserializeStrategy. Each public response method builds one nested callback. That callback reads
 * the body in parseResponse, then in deliverResult logs it through the shared dispatcher and
 * passes the NetworkResult to the caller's callback through runOnMain. The constructor is private,
 * so the companion's create is the only way to build a request. OkHttp lets a call be enqueued
 * only once, so a second response method on the same request makes OkHttp throw.
 */
package com.valravia.xzkit.core.network

import android.os.Handler
import android.os.Looper
import com.valravia.xzkit.core.file.FileManager
import com.valravia.xzkit.core.file.rename
import com.valravia.xzkit.core.json.JsonConverter
import com.valravia.xzkit.core.service.XZError
import com.valravia.xzkit.extensions.kotlinstdlib.isMainThread
import com.google.gson.JsonParser
import com.lantelor.logging.Logger
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.closeQuietly
import okio.Buffer
import okio.Sink
import okio.Source
import okio.sink
import java.io.File
import java.io.IOException
import java.lang.reflect.Type
import java.util.Locale
import kotlin.reflect.KClass

open class XZDataRequest private constructor(
    val call: Call
) : ResponseCallback {

    /**
     * Gives every callback it creates the same request, plus logging, file writing and thread
     * switching. The nested classes can reach its private helpers because Kotlin lets nested
     * classes use the enclosing class's private members.
     */
    internal open class ResponseDispatcher(val request: XZDataRequest) {

        internal class StringCallback(
            private val dispatcher: ResponseDispatcher,
            private val callback: StringResponseCallback?
        ) : XZResultCallback<String>(dispatcher.request) {

            @Throws(IOException::class)
            override fun parseResponse(call: Call, response: Response): Outcome<String, Exception> {
                // A missing body becomes an empty string and still counts as Success, unlike the
                // JSON callbacks, which fail on it. string() consumes the body, so it cannot be
                // read a second time.
                val result = response.body?.string() ?: ""
                return Success(result)
            }

            override fun deliverResult(response: NetworkResult<String, Exception>) {
                // Logs before invoking the caller's callback, so the log entry comes before
                // anything the callback does. An outcome without a value is logged with an empty
                // body.
                dispatcher.logResponse(response, response.outcome.value ?: "")
                dispatcher.runOnMain { callback?.invoke(response) }
            }
        }

        internal class FileCallback(
            private val dispatcher: ResponseDispatcher,
            private val overwrite: Boolean,
            private val file: File,
            private val callback: FileResponseCallback?
        ) : XZResultCallback<File>(dispatcher.request) {

            /**
             * Kept only for the log in deliverResult. It stays null if parseResponse never reached
             * the temp-file step.
             */
            private var tmpPath: String? = null

            @Throws(IOException::class)
            override fun parseResponse(call: Call, response: Response): Outcome<File, Exception> {
                val tmpDir = FileManager.tempDir()
                // createTempFile throws if the directory is missing, so the directory is created
                // first. mkdirs just returns false when the directory already exists.
                tmpDir.mkdirs()

                // The download goes into a uniquely named temp file, so the target file is touched
                // only by the final rename below.
                val tmpFile = File.createTempFile("xzkit_", "_tmp", tmpDir)
                tmpPath = tmpFile.toString()
                try {
                    tmpFile.createNewFile()
                } catch (e: Exception) {
                    Logger.errorThrowable("XZDataRequest", e)
                    return Failure(e)
                }

                // write to
                val source = response.body?.source()
                if (source != null) {
                    try {
                        dispatcher.writeToFile(source, tmpFile)
                    } catch (e: Exception) {
                        Logger.errorThrowable("XZDataRequest", e)
                        // Each failure path deletes the temp file before returning Failure, so
                        // failed downloads do not pile up in the temp directory.
                        tmpFile.delete()
                        return Failure(e)
                    }
                } else {
                    tmpFile.delete()
                    return Failure(XZError(false, "Response body is empty."))
                }

                // rename
                val result = try {
                    // rename is a project extension. Both a false return and a thrown exception
                    // are turned into Failure here.
                    tmpFile.rename(file, overwrite)
                } catch (e: Exception) {
                    Logger.errorThrowable("XZDataRequest", e)
                    tmpFile.delete()
                    return Failure(e)
                }

                if (result) {
                    return Success(file)
                } else {
                    tmpFile.delete()
                    return Failure(XZError(false, "$tmpFile rename to $file failed."))
                }
            }

            override fun deliverResult(response: NetworkResult<File, Exception>) {
                // contentLength is the size the response reports, and OkHttp gives -1 when the
                // size is unknown. The 0 fallback applies only when there is no response or body.
                // For a 2048-byte body the line reads "   Binary Data(2048Byte)".
                val contentLength = response.response?.body?.contentLength() ?: 0
                val body = StringBuilder()
                body.append("   Binary Data($contentLength" + "Byte)")
                tmpPath?.let{ body.append("\n[tmp path]: $it") }
                body.append("\n[file path]: $file")

                dispatcher.logResponse(response, body.toString())
                dispatcher.runOnMain { callback?.invoke(response) }
            }
        }

        internal class BytesCallback(
            private val dispatcher: ResponseDispatcher,
            private val callback: BytesResponseCallback?
        ) : XZResultCallback<ByteArray>(dispatcher.request) {

            @Throws(IOException::class)
            override fun parseResponse(call: Call, response: Response): Outcome<ByteArray, Exception> {
                // The whole body is loaded into memory. A missing body yields an empty array and
                // still counts as Success.
                val result = response.body?.bytes() ?: byteArrayOf()
                return Success(result)
            }

            override fun deliverResult(response: NetworkResult<ByteArray, Exception>) {
                val contentLength = response.response?.body?.contentLength() ?: 0
                val body = "   Binary Data($contentLength" + " Byte)"

                dispatcher.logResponse(response, body)
                dispatcher.runOnMain { callback?.invoke(response) }
            }
        }

        // Raw Json callback
        internal class JsonCallback(
            private val dispatcher: ResponseDispatcher,
            private val callback: JsonResponseCallback?
        ) : XZResultCallback<Any>(dispatcher.request) {

            /**
             * The raw text is kept so deliverResult can log it even when parsing failed. It stays
             * null when the body was missing.
             */
            private var body: String? = null

            @Throws(IOException::class)
            override fun parseResponse(call: Call, response: Response): Outcome<Any, Exception> {
                val json = response.body?.string()
                if (json != null) {
                    this.body = json
                    return try {
                        // Parse errors such as malformed JSON are caught below and returned as
                        // Failure instead of being thrown.
                        val j = JsonParser.parseString(json)
                        if (j != null) {
                            Success(j)
                        } else {
                            Failure(XZError(false, "Response body is empty."))
                        }
                    } catch (e: Exception) {
                        Logger.errorThrowable("XZDataRequest", e)
                        Failure(e)
                    }
                } else {
                    return Failure(XZError(false, "Response body is empty."))
                }
            }

            override fun deliverResult(response: NetworkResult<Any, Exception>) {
                dispatcher.logResponse(response, body)
                dispatcher.runOnMain { callback?.invoke(response) }
            }
        }

        // Type callback
        internal class TypeCallback(
            private val dispatcher: ResponseDispatcher,
            private val callback: JsonResponseCallback?,
            private val type: Type
        ) : XZResultCallback<Any>(dispatcher.request) {

            /**
             * Follows the same flow as JsonCallback, but JsonConverter decodes the text into type,
             * and a null result is reported as an empty body.
             */
            private var rawBody: String? = null

            @Throws(IOException::class)
            override fun parseResponse(call: Call, response: Response): Outcome<Any, Exception> {
                val json = response.body?.string()
                if (json != null) {
                    this.rawBody = json
                    return try {
                        val j = JsonConverter.fromJson<Any>(json, type)
                        if (j != null) {
                            Success(j)
                        } else {
                            Failure(XZError(false, "Response body is empty."))
                        }
                    } catch (e: Exception) {
                        Logger.errorThrowable("XZDataRequest", e)
                        Failure(e)
                    }
                } else {
                    return Failure(XZError(false, "Response body is empty."))
                }
            }

            override fun deliverResult(response: NetworkResult<Any, Exception>) {
                dispatcher.logResponse(response, rawBody)
                dispatcher.runOnMain { callback?.invoke(response) }
            }
        }

        /**
         * Works like TypeCallback, using the Java class of kClass as the decoding target.
         */
        internal class KClassCallback(
            private val dispatcher: ResponseDispatcher,
            private val callback: JsonResponseCallback?,
            private val kClass: KClass<*>
        ) : XZResultCallback<Any>(dispatcher.request) {

            private var rawBody: String? = null

            @Throws(IOException::class)
            override fun parseResponse(call: Call, response: Response): Outcome<Any, Exception> {
                val json = response.body?.string()
                if (json != null) {
                    this.rawBody = json
                    return try {
                        val j = JsonConverter.fromJson<Any>(json, kClass.java)
                        if (j != null) {
                            Success(j)
                        } else {
                            Failure(XZError(false, "Response body is empty."))
                        }
                    } catch (e: Exception) {
                        Logger.errorThrowable("XZDataRequest", e)
                        Failure(e)
                    }
                } else {
                    return Failure(XZError(false, "Response body is empty."))
                }
            }

            override fun deliverResult(response: NetworkResult<Any, Exception>) {
                dispatcher.logResponse(response, rawBody)
                dispatcher.runOnMain { callback?.invoke(response) }
            }
        }

        // Coroutine form: the body's bytes go through the strategy
        internal class DeserializeCallback<V>(
            private val dispatcher: ResponseDispatcher,
            private val deserializeStrategy: DeserializeStrategy<V>,
            private val callback: ((NetworkResult<V, Exception>) -> Unit)?
        ) : XZResultCallback<V>(dispatcher.request) {

            private var rawBody: String? = null

            @Throws(IOException::class)
            override fun parseResponse(call: Call, response: Response): Outcome<V, Exception> {
                // String(bytes) uses the platform default charset, but only for the logged copy;
                // the strategy receives the unchanged bytes. Unlike the JSON callbacks, this
                // method does not catch exceptions thrown by deserialize.
                val bytes = response.body?.bytes() ?: byteArrayOf()
                rawBody = String(bytes)
                return Success(deserializeStrategy.deserialize(bytes))
            }

            override fun deliverResult(response: NetworkResult<V, Exception>) {
                dispatcher.logResponse(response, rawBody)
                dispatcher.runOnMain { callback?.invoke(response) }
            }
        }

        /**
         * Controls whether runOnMain switches threads. While it is false, each callback runs on
         * the thread that delivers the result.
         */
        private var postToMainThread = false

        /**
         * Created on first use, so a Handler is built only when a post is actually needed.
         */
        private val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

        private fun runOnMain(block: () -> Unit) {
            // Posts only when posting is enabled and the current thread is not the main thread. On
            // the main thread the block runs immediately and is not queued.
            if (postToMainThread && !Thread.currentThread().isMainThread) {
                mainHandler.post(block)
            } else {
                block()
            }
        }

        private fun writeToFile(source: Source, file: File) {
            var sink: Sink? = null
            try {
                sink = file.sink()
                val buffer = Buffer()
                // Reads up to 16384 bytes per round into the buffer. read returns -1 at the end of
                // the stream, which ends the loop.
                var readCount = source.read(buffer, 16384L)
                while (readCount != -1L) {
                    // write moves exactly readCount bytes out of the buffer, so the buffer is
                    // empty again before the next read.
                    sink.write(buffer, readCount)
                    readCount = source.read(buffer, 16384L)
                }
                sink.flush()
            } catch (e: Exception) {
                // The exception is logged and rethrown so FileCallback can delete its temp file.
                // The finally block still closes the sink.
                Logger.errorThrowable("XZDataRequest", e)
                throw e
            } finally {
                if (sink != null) {
                    sink.closeQuietly()
                }
            }
        }

        private fun logResponse(response: NetworkResult<*, *>, body: String?) {
            // The message is built inside the lambda passed to Logger.debug. trimMargin removes
            // everything up to each leading "|", leaving the end banner and debugResult's text; a
            // null body is shown as empty.
            Logger.debug("XZDataRequest") {
                val message = """
                |请求结束<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
                |${debugResult(response, body ?: "")}
                """.trimMargin()
                message
            }
        }

    }

    private val headers: Map<String, String> by lazy {
        val requestHeaders = call.request().headers
        val map: MutableMap<String, String> = LinkedHashMap()
        for (i in 0 until requestHeaders.size) {
            map[requestHeaders.name(i).toLowerCase(Locale.US)] = requestHeaders.value(i)
        }
        map
    }

    /**
     * One dispatcher per request, shared by whichever callback gets enqueued.
     */
    private val dispatcher = ResponseDispatcher(this)

    fun responseString(callback: StringResponseCallback?) =
        enqueue(ResponseDispatcher.StringCallback(dispatcher, callback))

    /**
     * Writes the body to [file] through a temporary file; progressCallback hears each read.
     */
    fun responseFile(file: File, overwrite: Boolean = true, callback: FileResponseCallback?) =
        enqueue(ResponseDispatcher.FileCallback(dispatcher, overwrite, file, callback))

    fun response(callback: BytesResponseCallback?) =
        enqueue(ResponseDispatcher.BytesCallback(dispatcher, callback))

    /**
     * The strategy fixes V, so the callback receives the deserialized value with its own type
     * instead of Any.
     */
    fun <V> response(deserializeStrategy: DeserializeStrategy<V>, callback: ((NetworkResult<V, Exception>) -> Unit)?) =
        enqueue(ResponseDispatcher.DeserializeCallback(dispatcher, deserializeStrategy, callback))

    /** The body as a Gson JsonElement. */
    fun responseJson(callback: JsonResponseCallback?) =
        enqueue(ResponseDispatcher.JsonCallback(dispatcher, callback))

    fun responseJson(type: Type, callback: JsonResponseCallback?) =
        enqueue(ResponseDispatcher.TypeCallback(dispatcher, callback, type))

    fun responseJson(kClass: KClass<*>, callback: JsonResponseCallback?) =
        enqueue(ResponseDispatcher.KClassCallback(dispatcher, callback, kClass))

    /**
     * Logs the start banner, then hands the callback to OkHttp, which runs it asynchronously on
     * its own worker threads. Returning this allows chaining, for example
     * create(url).responseString(cb).
     */
    private fun enqueue(callback: Callback): XZDataRequest {
        Logger.debug("XZDataRequest") { "请求开始>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n${debugCall(this)}" }
        call.enqueue(callback)
        return this
    }

    /**
     * Cancels the call unless it is already canceled. A canceled call reports a failure to its
     * enqueued callback instead of delivering a response.
     */
    override fun execute() {
        if (!this.call.isCanceled()) {
            this.call.cancel()
        }
    }

    /**
     * Set only by create. The private setter stops callers from replacing it after the request
     * body was built with the original value.
     */
    var progressCallback: ProgressBlock? = null
        private set

    override fun toString(): String {
        return call.toString()
    }

    companion object : HttpClientFactory() {
        /**
         * A GET of [url], or a POST of [params] as a JSON body when they are given.
         * [progressCallback] hears the bytes sent, then the bytes received.
         */
        fun create(url: String, params: Map<String, Any?>? = null, progressCallback: ProgressBlock? = null): XZDataRequest {
            // Without params the builder keeps its default GET. Passing any map, even an empty
            // one, switches the request to a POST with a JSON body.
            val builder = Request.Builder().url(url)
            if (params != null) builder.post(ProgressRequestBody(JsonRequestBody(params), progressCallback))
            // client comes from HttpClientFactory, so every request made here shares its
            // configuration. progressCallback is then stored on the new request.
            return XZDataRequest(client.newCall(builder.build())).also { it.progressCallback = progressCallback }
        }
    }
}
