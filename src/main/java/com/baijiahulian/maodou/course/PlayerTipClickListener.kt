/*
 * Handles actions on the Aliyun player's tips overlay: a retry restarts playback on the held
 * player view, and every other tip action is only written to the debug log.
 */
package com.baijiahulian.maodou.course

import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView
import com.aliyun.player.aliyunplayerbase.view.tipsview.TipsView
import com.ixtavan.ei.common.utils.LoganUtils

class PlayerTipClickListener(private val playerView: AliyunVodPlayerView?) : TipsView.OnTipClickListener {
    override fun onStopPlay() {
        LoganUtils.instance.logDebug(SessionActivity.logTag, "onStopPlay")
    }

    /**
     * The error code is only logged and does not change how the retry is done.
     */
    override fun onRetryPlay(errorCode: String) {
        LoganUtils.instance.logDebug(SessionActivity.logTag, "onRetryPlay:" + errorCode)
        // With a null playerView the retry is log-only; otherwise reTry runs before start.
        playerView?.reTry()
        playerView?.start()
    }

    override fun onRefreshSts() {
        LoganUtils.instance.logDebug(SessionActivity.logTag, "onRefreshSts:")
    }

    override fun onReplay() {
        LoganUtils.instance.logDebug(SessionActivity.logTag, "onReplay:")
    }

    override fun onContinuePlay() {
        LoganUtils.instance.logDebug(SessionActivity.logTag, "onContinuePlay:")
    }

    override fun onWait() {
        LoganUtils.instance.logDebug(SessionActivity.logTag, "onWait:")
    }

    override fun onExit() {
        LoganUtils.instance.logDebug(SessionActivity.logTag, "onExit:")
    }
}
