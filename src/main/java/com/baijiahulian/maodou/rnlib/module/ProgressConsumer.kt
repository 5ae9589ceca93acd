/*
 * Logs the progress value of each DownloadState under the MemoryDelegate tag. MemoryDelegate
 * subscribes it to course downloads, where it only records progress and leaves results unchanged.
 */
package com.baijiahulian.maodou.rnlib.module

import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.a.DownloadUtil.DownloadState
import io.reactivex.functions.Consumer

private const val TAG = "MemoryDelegate"

/**
 * 进度 消费者
 */
internal object ProgressConsumer : Consumer<DownloadState> {
  override fun accept(o: DownloadState) {
    logProgress(o)
  }

  private fun logProgress(state: DownloadState) {
    LoganUtils.logDebug(TAG, "下载进度:${state.progress}")
  }
}
