/*
 * Logs an RxJava error's message through LoganUtils under the BaseActivity tag;
 * SelectLevelActivity uses it when the level fetch fails.
 */
package com.baijiahulian.maodou.level.ui

import com.ixtavan.ei.common.utils.LoganUtils
import io.reactivex.functions.Consumer

object ErrorLogConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        logError(t)
    }

    private fun logError(error: Throwable) {
        LoganUtils.instance.logDebug("BaseActivity", "拉取网络数据失败： ${error.message}")
    }
}
