/*
 * Polls the state of the upload named by requestId and acts on the recording view. Status 1 stops
 * both result players, posts refresh events and hides the scoring overlay. Status 2 shows the
 * failed dialog. Any other status, or a failed query, asks again after 2000 ms and passes this
 * same callback, so polling repeats until 1 or 2 arrives.
 */
package com.baijiahulian.maodou.course.question.view

import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.course.CourseActivity
import com.baijiahulian.maodou.course.question.interfaces.LoopOpusInterface
import com.baijiahulian.maodou.home.HomeSpareOne
import com.baijiahulian.maodou.utils.EventTracker
import com.baijiahulian.maodou.utils.PoemScoreStore
import org.greenrobot.eventbus.EventBus

class LoopOpusCallback(
    private val recordView: QRecordView,
    private val requestId: String
): LoopOpusInterface {
    override fun onSuccess(status: Int, gotoNext: Boolean) {
        when(status) {
            1 -> {
                LoganUtils.logDebug("QRecordView", "onSuccess: UPLOAD_STATUS_SUCCESS")
                recordView.resultAudioExoPlayer?.stop()
                recordView.resultVideoExoPlayer?.stop()
                EventBus.getDefault().post(CourseActivity.CourseRefreshEvent())
                EventBus.getDefault().post(HomeSpareOne())
                // 上传成功隐藏遮罩
                recordView.showHideScoringLoading(false)
                if (gotoNext) {
                    recordView.questionHandler?.sendEmptyMessage(BaseQuestionView.SKIP_TO_NEXT)
                    // Passing label as the fallback keeps the whole label when it has no
                    // underscore: abc_1 gives abc, and abc gives abc.
                    val label = PoemScoreStore.currentLabel()
                    EventTracker.trackEvent(
                        "browse_study_report",
                        label.substringBefore("_", label) + "\u4e92\u52a8\u9605\u8bfb"
                    )
                    recordView.releasePlayer()
                }
            }
            2 -> recordView.showUploadFailedDialog()
            else -> {
                // The retry is posted only when questionHandler exists; without one, polling stops
                // silently.
                recordView.questionHandler?.postDelayed({
                    // 递归查询
                    recordView.qListener?.loopOpus(requestId, this)
                }, 2000L)
            }
        }
    }

    override fun onFailed() {
        recordView.questionHandler?.postDelayed({
            // 递归查询 - loopOpus出错
            recordView.qListener?.loopOpus(requestId, this)
        }, 2000L)
    }
}
