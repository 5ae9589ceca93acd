/*
 * Logs a failed profile save by writing the Throwable's message, or the text null, to the
 * ProfileActivity debug log.
 */
package com.baijiahulian.maodou.ui

import com.ixtavan.ei.common.utils.LoganUtils
import io.reactivex.functions.Consumer

internal object ProfileSaveErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        logError(t)
    }

    fun logError(e: Throwable) {
        LoganUtils.logDebug("ProfileActivity", e.message.toString())
    }
}
