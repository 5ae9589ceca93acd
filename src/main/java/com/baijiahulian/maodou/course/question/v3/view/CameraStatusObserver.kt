/*
 * Shared singleton observer for camera status. State 1 copies the preview size into
 * QVideoReadPoemContainerView's shared fields and derives ScreenSize.previewSize from it. State 2
 * only logs, and other states are ignored.
 */
package com.baijiahulian.maodou.course.question.v3.view

import androidx.lifecycle.Observer
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.camera.viewmodel.CameraStatus
import com.baijiahulian.maodou.common.ScreenSize

object CameraStatusObserver : Observer<CameraStatus> {

    override fun onChanged(status: CameraStatus) {
        when (status.state) {
            1 -> {
                LoganUtils.instance.logDebug("QVideoReadPoemContainerView", "camera open ready")

                QVideoReadPoemContainerView.cameraPreviewWidth = status.previewWidth
                QVideoReadPoemContainerView.cameraPreviewHeight = status.previewHeight

                // 取预览宽高中较小的一边，超出屏幕时使用屏幕尺寸
                val result =
                    if (QVideoReadPoemContainerView.cameraPreviewHeight > QVideoReadPoemContainerView.cameraPreviewWidth) QVideoReadPoemContainerView.cameraPreviewWidth else QVideoReadPoemContainerView.cameraPreviewHeight
                // If the preview is 1920x1080, result is 1080. On a screen with height 800 and
                // width 1280, 1080 exceeds 800, so previewSize becomes 800, the screen height; the
                // height is used even when only the width is exceeded.
                val height = if (result > ScreenSize.height || result > ScreenSize.width)
                    ScreenSize.height
                else
                    result

                ScreenSize.previewSize = height
            }
            2 -> {
                LoganUtils.instance.logDebug("QVideoReadPoemContainerView", "camera open error")
            }
            else -> {

            }
        }
    }
}
