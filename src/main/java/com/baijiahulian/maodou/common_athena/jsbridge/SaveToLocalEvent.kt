/*
 * Downloads a file named by the H5 page into the app's external files directory. handleEvent
 * copies filename, type and url from the JSON data into fields, then requests storage permission
 * (READ_MEDIA_IMAGES on API 33+, otherwise read and write external storage); on grant,
 * downloadToLocal builds the target folder, rejects names that resolve outside it and starts
 * PRDownloader. Progress and outcome are shown only as toasts; the H5 callback is never answered.
 */
package com.baijiahulian.maodou.common_athena.jsbridge

import android.Manifest
import android.app.Activity
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.common.utils.showToast
import com.ixtavan.lib.jsbridge.JSBridgeWebView
import com.baijiahulian.maodou.common_athena.ui.AthenaWebViewActivity
import com.downloader.Error
import com.downloader.OnDownloadListener
import com.downloader.OnProgressListener
import com.downloader.PRDownloader
import com.downloader.Progress
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Consumer
import org.json.JSONObject
import java.io.File
import java.io.IOException

/**
 * H5下载文件到本地
 */
@JsBridgeEventName("saveToLocal")
class SaveToLocalEvent : JsBridgeEvent {

    companion object

    /**
     * 文件类型
     */
    private var fileType = 0

    /**
     * 文件名称
     */
    private var fileName = ""

    /**
     * 文件下载链接
     */
    private var url = ""

    override fun handleEvent(athenaWebViewActivity: AthenaWebViewActivity, jsBridge: JsBridgeRegistry, jsBridgeWebView: JSBridgeWebView, data: Any?, callback: JSBridgeWebView.ResponseCallback<Any>?) {
        // 解析传入的参数json
        if (data != null && data is JSONObject) {
            fileName = data.optString("filename")
            fileType = data.optInt("type")
            url = data.optString("url")
            // An empty url stops here, before any permission request.
            if (url.isEmpty()) {
                showToast("文件地址为空，无法下载")
                return
            }
        }

        // 请求权限
        RxPermissions(athenaWebViewActivity)
                .requestEachCombined(*(if (Android13Permissions.isAndroid13OrLater(athenaWebViewActivity))
                    arrayOf(Manifest.permission.READ_MEDIA_IMAGES) else
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)))
                .subscribe(object : Consumer<Any> {
                    override fun accept(t: Any) {
                        val result = t as Permission
                        when {
                            result.granted -> {
                                downloadToLocal(athenaWebViewActivity)
                            }
                            // Denied, but the system may still ask again; the else branch covers a
                            // denial where it will not.
                            result.shouldShowRequestPermissionRationale -> {
                                showToast("需要文件存储权限")
                            }
                            else -> {
                                showToast("需要去设置页面开启文件存储权限")
                            }
                        }
                    }

                })
    }

    /**
     * 下载文件到本地
     */
    private fun downloadToLocal(activity: Activity) {
        if (fileType == 120) {
            showToast("不支持打开该类型文件")
        }
        showToast("下载中...")
        // 检查是否存在 download 文件夹，没有就创建一个
        val pathBuilder = StringBuilder()
        val externalFileDir = activity.getExternalFilesDir(null)
        pathBuilder.append(externalFileDir?.absolutePath ?: "").append("/maodou/read/download/")
        val dirPath = pathBuilder.toString()
        val dirFile = File(dirPath)
        // mkdirs runs only when the folder is missing; if it fails, nothing is downloaded.
        if (!dirFile.exists() && !dirFile.mkdirs()) {
            showToast("文件夹创建失败！")
            return
        }
        // Refuses names such as "../x.pdf" that would resolve outside the download folder.
        if (!isInsideDir(dirFile, fileName)) {
            showToast("下载失败")
            return
        }

        // 下载文件到本地
        PRDownloader
                .download(url, dirPath, fileName)
                .setHeader("Referer", "https://download.example/")
                .build()
                .setOnProgressListener(NoOpProgressListener())
                .start(DownloadCallback())
    }

    /**
     * 判断文件名解析后的路径是否位于下载目录之内
     */
    private fun isInsideDir(dir: File, name: String): Boolean {
        return try {
            // Both sides are canonicalised so ".." segments and links are resolved before
            // comparing.
            val base = dir.canonicalFile
            val target = File(base, name).canonicalFile
            // The trailing separator stops a sibling folder passing on prefix alone: with base
            // /d/download, the path /d/download2/x starts with /d/download but not with
            // /d/download/.
            target.path.startsWith(base.path + File.separator)
        } catch (e: IOException) {
            // If a path cannot be resolved, the name is treated as outside and the download is
            // refused.
            false
        }
    }

    /**
     * 下载进度监听（不处理进度）
     */
    private class NoOpProgressListener : OnProgressListener {
        override fun onProgress(progress: Progress) {
        }
    }

    /**
     * 下载文件的回调
     */
    private class DownloadCallback : OnDownloadListener {
        override fun onDownloadComplete() {
            showToast("下载成功")
        }

        override fun onError(error: Error?) {
            LoganUtils.instance.logDebug("SaveToLocalJsBridgeEvent", error.toString())
            showToast("下载失败")
        }
    }

}
