/*
 * Downloads a URL into a file as a cold RxJava Observable that resumes from the file's current
 * length and emits whole-number progress percentages. download builds the Observable and stores it
 * in tasks under its URL, so hasTask and getTask can give the same Observable to other callers.
 * Nothing runs until it is subscribed. When a run ends by finishing, failing or getting a 416
 * reply, its entry is removed, but only while the map still holds that same Observable.
 */
package com.ixtavan.ei.a

import com.ixtavan.ei.common.utils.LoganUtils
import io.reactivex.Observable
import java.io.File
import java.io.InputStream
import java.io.RandomAccessFile
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap

object DownloadUtil {

    private val TAG = "DownloadUtil"
    /**
     * Maps each URL to the Observable last built for it by download; values are typed Any and cast
     * back in getTask.
     */
    private val tasks = ConcurrentHashMap<String, Any>()

    private fun ensureParentDir(path: String) {
        val file = File(path)
        if (!file.parentFile.exists()) {
            file.parentFile.mkdirs()
        }
    }

    fun hasTask(url: String) = tasks.containsKey(url)

    /**
     * Returns null when the URL has no entry; download is the only writer to tasks here, so the
     * cast matches what was stored.
     */
    fun getTask(url: String) = tasks[url]?.let {
        LoganUtils.logDebug(TAG, "task get :$it")
        return@let it as Observable<DownloadState>
    }

    fun download(url: String, path: String): Observable<DownloadState> {

        // lateinit lets the emitter body pass task to tasks.remove; the body only runs on
        // subscribe, after task has been assigned.
        lateinit var task: Observable<DownloadState>
        task = Observable.create<DownloadState> { emitter ->
            var fos: RandomAccessFile? = null
            var inputS: InputStream? = null
            val connection = URL(url).openConnection() as HttpURLConnection

            try {
                var total: Long = 0
                connection.requestMethod = "GET"
                //网络链接超时
                connection.connectTimeout = 10 * 1000
                connection.readTimeout = 10 * 1000
                ensureParentDir(path)
                fos = RandomAccessFile(path, "rw")//随机读写文件
                // The existing file length is the resume point: 1000 bytes already on disk makes
                // the request ask for bytes=1000-.
                val lastPosition = fos.length()
                LoganUtils.logDebug("DownloadUtil", "lastPosition: $lastPosition")
                fos.seek(lastPosition)//指定写文件指针的位置
                total += lastPosition
                // 断点续传：从已写入的位置继续请求
                connection.setRequestProperty("Range", "bytes=" + lastPosition + "-")
                val bs = ByteArray(1024 * 8)
                val status = connection.responseCode
                var percent = 0
                LoganUtils.logDebug("DownloadUtil", "status=: $status")
                // 416 means the requested range cannot be served; the partial file is deleted so
                // the next run starts from zero.
                if (status == 416) {
                    File(path).delete()
                    emitter.onError(RuntimeException("断点续传出错"))
                    tasks.remove(url, task)
                    return@create
                }
                // A 200 reply to a range request carries the whole body, so the file is truncated
                // and the count reset instead of appending a full copy after the old bytes.
                if (status == HttpURLConnection.HTTP_OK && lastPosition > 0) {
                    fos.setLength(0)
                    fos.seek(0)
                    total = 0
                }
                inputS = connection.inputStream
                // contentLength is the remaining length, so adding the resume offset gives the
                // full size: 1000 on disk plus 9000 sent gives 10000, and after 8192 more bytes p
                // is 9192*100/10000 = 91.
                val totalSize = connection.contentLength + total
                LoganUtils.logDebug("DownloadUtil", "totalSize: $totalSize")

                while (true) {
                    val len = inputS.read(bs)
                    if (len == -1 || emitter.isDisposed) {
                        break
                    }

                    total += len
                    val p = (total * 100 / totalSize).toInt()
                    fos.write(bs, 0, len)
                    // Progress is emitted only when the whole percentage changes, not for every 8
                    // KB chunk.
                    if (p != percent) {
                        emitter.onNext(DownloadState(p, url))
                        percent = p
                    }
                }
            } catch (ex: Exception) {
                LoganUtils.logDebug("DownloadUtil", "donwload error : ${ex.stackTraceToString()}")
                ex.printStackTrace()
                if (!emitter.isDisposed) {
                    emitter.onError(ex)
                    LoganUtils.logDebug(TAG, ex.message.toString())
                }
            } finally {
                inputS?.close()
                fos?.close()
                tasks.remove(url, task)
            }
            emitter.onComplete()
        }
        LoganUtils.logDebug(TAG, "task put :$task")
        tasks[url] = task
        return task
    }

    class DownloadState(val progress: Int, private val url: String)
}
