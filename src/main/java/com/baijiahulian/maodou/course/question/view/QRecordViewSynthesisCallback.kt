/*
 * Receives the synthesis result for a QRecordView. Both outcomes switch to the UI thread and reset
 * hasClickUploaded so uploading can be triggered again. Success goes on to uploadWords, while
 * failure hides the scoring loader and shows the upload-failed dialog.
 */
package com.baijiahulian.maodou.course.question.view

import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.ui.callback.ResultCallback
import com.growingio.android.sdk.utils.ThreadUtils

class QRecordViewSynthesisCallback(private val recordView: QRecordView) : ResultCallback {
    override fun onSuccess() {
        LoganUtils.instance.logDebug("QRecordView","onSuccess:synthesis ")

        ThreadUtils.runOnUiThread {
            recordView.hasClickUploaded = false
            recordView.uploadWords()
        }
    }

    override fun onFailed() {
        LoganUtils.instance.logDebug("QRecordView","synthesis: onFailed")
        ThreadUtils.runOnUiThread {
            recordView.hasClickUploaded = false
            recordView.showHideScoringLoading(false)
            recordView.showUploadFailedDialog()
        }
    }
}
