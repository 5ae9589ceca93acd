/*
 * Logs the message of each Throwable it receives under the MemoryDelegate tag, and MemoryDelegate
 * uses it as the error handler for course checks.
 */
package com.baijiahulian.maodou.rnlib.module

import com.ixtavan.ei.common.utils.LoganUtils
import io.reactivex.functions.Consumer

private const val TAG = "MemoryDelegate"

/**
 * 错误 消费者
 */

internal object ErrorConsumer : Consumer<Throwable> {
  override fun accept(o: Throwable) {
    logError(o)
  }

  private fun logError(e: Throwable) {
    LoganUtils.logDebug(TAG, "错误:${e.message}")
  }
}
