/*
 * Rx error callback for permission streams that logs the throwable's message under the
 * RNBaseActivity tag; a null throwable fails at the !! assertion.
 */
package com.baijiahulian.maodou.rnlib

import com.ixtavan.ei.common.utils.LoganUtils
import io.reactivex.functions.Consumer

internal object PermissionErrorConsumer: Consumer<Throwable> {

    override fun accept(t: Throwable?) {
        logPermissionError(t!!)

    }

    private fun logPermissionError(throwable: Throwable) {
        LoganUtils.logDebug("RNBaseActivity", "requestPermissions item : " + throwable.message)

    }

}
