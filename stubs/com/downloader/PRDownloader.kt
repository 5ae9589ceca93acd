/*
 * Fetches a URL into a file on a pooled background thread, with headers gathered by a builder
 * first, and posts each chunk's progress and the final outcome to the main thread.
 */
package com.downloader

import android.os.Handler
import android.os.Looper
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/*
 * Stand-in for PRDownloader (com.mindorks.android:prdownloader; no registry serves it): fetches a
 * URL over HTTP into dirPath/fileName on a background thread; progress and the outcome are
 * delivered on the main thread.
 */

interface OnProgressListener {
    fun onProgress(progress: Progress)
}

interface OnDownloadListener {
    fun onDownloadComplete()
    fun onError(error: Error?)
}

class Progress(@JvmField val currentBytes: Long, @JvmField val totalBytes: Long)

class Error(val isServerError: Boolean, val isConnectionError: Boolean, val serverErrorMessage: String?) {
    override fun toString() = "Error(server=$isServerError, connection=$isConnectionError, $serverErrorMessage)"
}

object PRDownloader {
    private val executor = Executors.newCachedThreadPool()
    private val ids = AtomicInteger()

    @JvmStatic
    fun download(url: String, dirPath: String, fileName: String) = DownloadRequestBuilder(url, File(dirPath, fileName))

    class DownloadRequestBuilder internal constructor(private val url: String, private val file: File) {
        private val headers = LinkedHashMap<String, String>()

        fun setHeader(name: String, value: String) = apply { headers[name] = value }

        fun build() = DownloadRequest(url, file, headers)
    }

    class DownloadRequest internal constructor(
        private val url: String, private val file: File, private val headers: Map<String, String>
    ) {
        private var progressListener: OnProgressListener? = null
        private val main = Handler(Looper.getMainLooper())

        fun setOnProgressListener(listener: OnProgressListener) = apply { progressListener = listener }

        fun start(listener: OnDownloadListener): Int {
            executor.execute {
                val error = try {
                    fetch()
                } catch (e: Exception) {
                    Error(false, true, e.message)
                }
                main.post { if (error == null) listener.onDownloadComplete() else listener.onError(error) }
            }
            // The ids here count up from 1 for each start, unlike PRDownloader, which derives the
            // id from the URL, folder and file name.
            return ids.incrementAndGet()
        }

        private fun fetch(): Error? {
            val connection = URL(url).openConnection() as HttpURLConnection
            headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
            try {
                if (connection.responseCode !in 200..299) {
                    return Error(true, false, "${connection.responseCode} ${connection.responseMessage}")
                }
                val total = connection.contentLengthLong
                var done = 0L
                connection.inputStream.use { input ->
                    file.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            output.write(buffer, 0, n)
                            done += n
                            val progress = Progress(done, total)
                            progressListener?.let { l -> main.post { l.onProgress(progress) } }
                        }
                    }
                }
                return null
            } finally {
                connection.disconnect()
            }
        }
    }
}
