/*
 * Runs the recorder's flow with no visible UI, driven by currStatus. startRecord plays a start
 * tone and, once the tone completes, stores the record and playback callbacks. Progress events
 * mark RECORDING, and the record-end event resets to INITIALIZED and then, unless stopRecord was
 * set, posts playback of mFile and calls onFinish. clearStatus stops whichever phase currStatus
 * names, and playRecordVoice plays the recording only when a playback listener was given,
 * resetting the status when it completes.
 */
package com.baijiahulian.maodou.view

import android.content.Context
import android.media.MediaPlayer
import android.os.Build
import android.util.AttributeSet

import androidx.annotation.RequiresApi

import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.view.AudioRecorderView.Companion.Status

class NoViewAudioRecordView : AudioRecorderView {

    /**
     * Clears any child views present once the superclass constructor returns, which leaves this
     * recorder without a visible interface.
     */
    constructor(context: Context?) : super(context) {
        removeAllViews()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        removeAllViews()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        removeAllViews()
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        removeAllViews()
    }

    override fun startRecord(recordDuration: Long, recordCallback: RecordCallback, playCompletionListener: MediaPlayer.OnCompletionListener?, isCancelable: Boolean, isShowTimer: Boolean) {
        // Requires a file to be set beforehand; without one nothing is played and no callback is
        // stored.
        if (mFile == null) {
            LoganUtils.instance.logError("AudioRecorderView", "startRecord 请先设置录音文件")
            return
        }
        // Reset so that a stop from an earlier recording doesn't suppress this one's result.
        stopRecord = false
        //播放提示音
        MediaUtil.playMp3("tone_start_record.mp3", 1)
        val player = MediaUtil.getMediaPlayer()
        // Callbacks are stored only once the tone finishes, so if getMediaPlayer() returns null
        // they are never set.
        player?.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(mp: MediaPlayer?) {
                //播放完了一定要完成资源的释放
                MediaUtil.releasePlayer()
                LoganUtils.instance.logDebug("AudioRecorderView", "TONE_START_RECORD play complete")
                mRecordCallback = recordCallback
                mPlayRecordCallback = playCompletionListener
            }
        })
    }

    override fun onRecordError2(errorMsg: Throwable?) {
        LoganUtils.instance.logDebug("AudioRecorderView", "onRecordError() called with: , errorMsg = [${errorMsg?.localizedMessage}]")
        // Reports error code -1, with an empty message when the throwable or its message is null.
        mRecordCallback?.onError(-1, errorMsg?.localizedMessage ?: "")
        //状态复位
        currStatus = Status.INITIALIZED
    }

    override fun onRecordProgress(progress: Int) {
        LoganUtils.instance.logDebug("AudioRecorderView", "onRecordProgress: ")
        currStatus = Status.RECORDING
    }

    override fun showWhenRecordEnd() {
        LoganUtils.instance.logDebug("AudioRecorderView", "onRecordEnd: ")
        currStatus = Status.INITIALIZED
        // stopRecord is set by clearStatus while recording, and it suppresses both playback and
        // onFinish.
        if(stopRecord){
            return
        }
        // Posting defers playback to a later turn of the view's message queue, so onFinish runs
        // before playRecordVoice starts.
        post { playRecordVoice() }
        mRecordCallback?.onFinish()
    }

    /**
     * This only logs. During recording, clearStatus therefore relies on stopRecord to discard
     * the result.
     */
    override fun stopRecord() {
        LoganUtils.instance.logDebug("AudioRecorderView", "stopRecord")
    }


    /**
     * In INITIALIZED nothing is stopped. The PLAY_RECORDING branch releases the player without
     * changing currStatus or notifying the playback listener.
     */
    override fun clearStatus() {
        if (currStatus == Status.PLAY_RECORDING) {
            //停掉录音播放
            MediaUtil.releasePlayer()
        } else if (currStatus == Status.RECORDING) {
            stopRecord = true
            //停掉录音
            stopRecord()
        }
    }

    override fun playRecordVoice() {
        LoganUtils.instance.logDebug("AudioRecorderView", "playRecordVoice")
        if (mPlayRecordCallback != null) {
            currStatus = Status.PLAY_RECORDING
            MediaUtil.playMp3(mFile.path, 0)
            val player = MediaUtil.getMediaPlayer()
            // Releases the player before notifying the listener and resets the status only
            // afterwards, so the listener still sees PLAY_RECORDING.
            player?.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                override fun onCompletion(mp: MediaPlayer?) {
                    LoganUtils.instance.logDebug("AudioRecorderView", "playRecordVoice onCompletion")
                    MediaUtil.releasePlayer()
                    mPlayRecordCallback?.onCompletion(mp)
                    //状态复位
                    currStatus = Status.INITIALIZED
                }
            })
        }
    }

}
