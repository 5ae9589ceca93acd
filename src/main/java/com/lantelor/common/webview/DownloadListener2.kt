/*
 * Receives TBS-X5 core download and install events that TbsManager relays to each registered
 * listener.
 */
package com.lantelor.common.webview

interface DownloadListener2 {
    /**
     * 下载进度
     */
    fun onDownloadProgress(progress: Int)

    /**
     * 下载完成
     */
    fun onDownloadComplete()

    /**
     * 下载错误
     */
    fun onDownloadError()

    /**
     * 安装完成
     */
    fun onInstallComplete()

    companion object
}
