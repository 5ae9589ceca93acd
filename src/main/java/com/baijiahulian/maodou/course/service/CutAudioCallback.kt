/*
 * A result callback for MediaUtils.cutAudio that only writes a debug log line on success or on
 * failure and holds no state.
 */
package com.baijiahulian.maodou.course.service

import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.ui.callback.ResultCallback

internal class CutAudioCallback : ResultCallback {
    override fun onSuccess() {
        LoganUtils.logDebug("MediaTaskService", "MediaUtils.cutAudio : onSuccess")
    }

    override fun onFailed() {
        LoganUtils.logDebug("MediaTaskService", "MediaUtils.cutAudio : onFailed")
    }
}
