/*
 * Routes an audio-extraction result back to the recording view: success goes on to video
 * extraction, and failure resets hasClickUploaded, hides the scoring overlay and shows the
 * upload-failed dialog.
 */
package com.baijiahulian.maodou.course.question.view

import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.ui.callback.ResultCallback
import com.growingio.android.sdk.utils.ThreadUtils

class AudioExtractCallback(private val recordView: QRecordView): ResultCallback {
    override fun onSuccess() {
        LoganUtils.logDebug("QRecordView", "onSuccess: extractCallback")
        // Each branch wraps its view work in runOnUiThread, so the view is touched on the UI
        // thread whichever thread calls back.
        ThreadUtils.runOnUiThread { recordView.extractVideo() }
    }

    override fun onFailed() {
        LoganUtils.logDebug("QRecordView", "onSuccess: onFailed")
        ThreadUtils.runOnUiThread {
            recordView.hasClickUploaded = false
            recordView.showHideScoringLoading(false)
            recordView.showUploadFailedDialog()
        }
    }
}
