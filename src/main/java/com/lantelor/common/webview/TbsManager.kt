/*
 * Tracks the TBS-X5 core's install and download state in one shared instance, the companion
 * object, and relays progress to registered DownloadListener2 objects. install either
 * pre-initializes the core through QbSdk, whose PreInitListener records whether view init
 * succeeded, or starts a download. During the download, TbsCallbacks write downloadStatus and
 * downloadFailed and then notify every listener. The enabled flag gates install and can be cleared
 * by ConsoleMessageChromeClient.
 */
package com.lantelor.common.webview

import android.content.Context
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.TbsDownloader
import com.tencent.smtt.sdk.TbsListener
import com.lantelor.logging.Logger

open class TbsManager private constructor() {

    /**
     * Because the companion extends the class, TbsManager.enabled and the other members resolve to
     * this single instance. The private constructor stops instances from being created outside the
     * class.
     */
    companion object : TbsManager() {
        private const val TAG = "XZWebViewSDK"
    }
    /** 是否开启 TBS 全局开关，默认开启 */
    var enabled: Boolean = true
    var userAgentInfo: AppInfo? = null
    private var installed: Boolean = false
    /**
     * -1 means no attempt yet. Callbacks later store a progress value, 100 after a download, 200
     * after an accepted install, or the failing status code.
     */
    private var downloadStatus: Int = -1
    private var downloadFailed: Boolean = false
    /**
     * A set, so adding the same listener twice notifies it only once.
     */
    private val listeners = mutableSetOf<DownloadListener2>()

    /**
     * 添加下载监听器
     * @param listener 下载监听器实例
     */
    fun addDownloadListener(listener: DownloadListener2) {
        listeners.add(listener)
    }
    /**
     * 移除下载监听器
     * @param listener 下载监听器实例
     */
    fun removeDownloadListener(listener: DownloadListener2) {
        listeners.remove(listener)
    }

    fun isInstalled(context: Context): Boolean {
        // Only a true result is cached; a false answer queries QbSdk again on the next call.
        if (installed) {
            return true
        }
        val r = QbSdk.getTbsVersion(context) > 0
        installed = r
        return r
    }

    fun isTbsDowning(): Boolean {
        // Worked cases: -1 gives false, 200 gives false, 101 gives false, and 100 or a progress
        // value such as 50 gives true.
        return if (downloadStatus < 0) {
            false
        } else if (downloadStatus == 200) {
            false
        } else downloadStatus.toDouble() != 101.0
    }

    fun install(context: Context, ignoreNetwork: Boolean = true) {
        if (!enabled) return
        if (!QbSdk.isTbsCoreInited()) {
            // After preInit is requested, execution continues to the installed and download checks
            // below.
            QbSdk.preInit(context.applicationContext, PreInitListener(this, context))
        } else {
            Logger.debug(TAG) {
                "TBS-X5 already installed core version: ${QbSdk.getTbsVersion(context)}"
            }
            installed = QbSdk.getTbsVersion(context) > 0
            // Listeners hear onInstallComplete even when the version check leaves installed false.
            listeners.forEach { it.onInstallComplete() }
            return
        }
        if (isInstalled(context)) {
            return
        }

        // A positive status from an earlier attempt that has not failed is re-reported instead of
        // starting again.
        if (downloadStatus > 0 && !downloadFailed) { // -1 初始值
            Logger.debug(TAG) {
                "Download called, but now SDK is not installed. downloadStatus: $downloadStatus"
            }
            listeners.forEach { it.onDownloadProgress(downloadStatus) }
            return
        }
        // Set before the download starts, so a second install call meets the positive-status
        // branch above instead of starting again.
        downloadStatus = 101 //开始安装
        downloadFailed = false
        val callback = TbsCallbacks(this)
        //allowMobileNetwork，是否使用流量下载，为true则使用流量下载
        //callback为监听器
        QbSdk.setDownloadWithoutWifi(ignoreNetwork)
        QbSdk.setTbsListener(callback)
        TbsDownloader.startDownload(context)

    }

    fun reset() {

    }

    /**
     * 初始化监听器
     * @param manager
     * @param context
     */
    class PreInitListener(
        private val manager: TbsManager,
        private val context: Context
    ) :QbSdk.PreInitCallback {
        override fun onCoreInitFinished() {
            Logger.warn(TAG) {
                "TBS-X5 onCoreInitFinished "
            }
        }

        override fun onViewInitFinished(result: Boolean) {
            Logger.warn(TAG) {
                "TBS-X5 WebView onViewInitFinished is $result" +
                        " tbs version = ${QbSdk.getTbsVersion(context)}"
            }
            // A true result here lets isInstalled return without querying the version.
            manager.installed = result
        }
    }

    class TbsCallbacks(
        private val manager: TbsManager
    ) : TbsListener {
        override fun onDownloadProgress(progress: Int) {
            Logger.warn(TAG) {
                "TBS-X5 onDownloadProgress $progress "
            }
            manager.downloadStatus = progress
            manager.downloadFailed = false
            manager.listeners.forEach {
                it.onDownloadProgress(progress)
            }
        }

        override fun onInstallFinish(status: Int) {
            Logger.warn(TAG) {
                "TBS-X5 onInstallFinish $status"
            }
            // Both accepted codes, 200 and 220, are stored as 200, which isTbsDowning reports as
            // not downloading.
            if (status in acceptedCodes) {
                manager.downloadStatus = 200
                manager.downloadFailed = false
                manager.listeners.forEach {
                    it.onInstallComplete()
                }
            } else {
                manager.downloadStatus = status
                // Marking the failure lets the next install call start a fresh download instead of
                // re-reporting this status.
                manager.downloadFailed = true
                manager.listeners.forEach {
                    it.onDownloadError()
                }
            }
        }
        override fun onDownloadFinish(status: Int) {
            Logger.warn(TAG) {
                "TBS-X5 onDownloadFinish $status"
            }
            // Only 100 counts as a finished download; any other status is stored and flagged as
            // failed.
            if (status == 100) {
                manager.downloadStatus = 100
                manager.downloadFailed = false
                manager.listeners.forEach {
                    it.onDownloadComplete()
                }
            } else {
                manager.downloadStatus = status
                manager.downloadFailed = true
                manager.listeners.forEach {
                    it.onDownloadError()
                }
            }
        }
    }

}
