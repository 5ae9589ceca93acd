/*
 * Wraps one voice recording in on-screen and audio cues: a start tone, wave views and a ripple
 * animation while recording, and then playback of the recorded file. startRecord plays the tone
 * and waits for it to finish. Only if the view has not been cleared by then does it show the
 * waves, store the callbacks and schedule stopRunnable to end the ripple after the given number of
 * seconds. onRecordProgress, showWhenRecordEnd and onRecordError2 feed in the recording's progress
 * and outcome, and showWhenRecordEnd posts playback of audioFile. currStatus and the stopRecord
 * flag are the state shared by clearStatus, cancelRecord and the playback listener.
 */
package com.baijiahulian.maodou.view

import android.animation.Animator
import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.View
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.course.question.view.EvaluationActionListener
import com.baijiahulian.maodou.utils.MediaUtil
import com.valdenix.maodou.poetry.R
import kotlinx.android.synthetic.main.layout_audio_recorder_view.view.*
import java.io.File

/**
 * Fields are protected and the main methods are open, so a subclass can replace the recording
 * steps while reusing this state.
 */
open class AudioRecorderView : LinearLayout {

    /**
     * Stored only when the start tone completes, and cleared by cancelRecord.
     */
    protected var mRecordCallback: RecordCallback? = null
    /**
     * When this is null, playRecordVoice returns at once, so passing no playCompletionListener
     * skips playback of the recording.
     */
    protected var mPlayRecordCallback: MediaPlayer.OnCompletionListener? = null
    /**
     * Must be set through audioFile before playRecordVoice runs, or the lateinit access throws.
     */
    protected lateinit var mFile: File
    /**
     * Set by clearStatus and reset by startRecord; the tone listener and showWhenRecordEnd both
     * stop early while it is true.
     */
    protected var stopRecord: Boolean = false
    protected var evaluationActionListener: EvaluationActionListener? = null
    /**
     * Chooses between the single middle wave and the left/right pair. Only switchWaveMode changes
     * it.
     */
    private var middleWave: Boolean = false
    /**
     * Goes to RECORDING on each progress update, to PLAY_RECORDING during playback, and back to
     * INITIALIZED at the end, on error and when playback completes.
     */
    var currStatus = Status.INITIALIZED
    /**
     * Runs after the recording duration and asks the listener to stop evaluating. Cancelling the
     * ripple removes this runnable, so stopRecord or clearStatus while the ripple is running
     * prevents stopEvaluate from being called.
     */
    val stopRunnable: Runnable = Runnable {
        waterAnimationView.cancelAnimation()
        evaluationActionListener?.stopEvaluate()
        if (middleWave) {
            middleWaveView.visibility = View.INVISIBLE
        } else {
            rightWaveView.visibility = View.INVISIBLE
            leftWaveView.visibility = View.INVISIBLE
        }
    }

    /**
     * Each constructor inflates the layout, so the synthetic view references exist before any
     * other call.
     */
    constructor(context: Context?) : super(context) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        init()
    }

    /**
     * duration is in seconds. It sets both the ripple speed and the delay of stopRunnable.
     */
    open fun startRecord(
        duration: Long = 10L,
        recordCallback: RecordCallback,
        playCompletionListener: MediaPlayer.OnCompletionListener? = null,
        showStopButton: Boolean = true,
        showWave: Boolean = true
    ) {
        LoganUtils.logError(TAG, "startRecord 录音时长为$duration")
        stopRecord = false
        MediaUtil.playMp3("tone_start_record.mp3", 1)
        // 等手机播放完指示音再开始录音
        MediaUtil.getMediaPlayer()?.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(mediaPlayer: MediaPlayer?) {
                MediaUtil.releasePlayer()
                LoganUtils.logDebug(TAG, "TONE_START_RECORD play complete $stopRecord")
                // clearStatus during the tone ends things here, before any waves or callbacks are
                // set.
                if (stopRecord) return
                // 开始录音
                if (middleWave) {
                    middleWaveView.visibility = View.VISIBLE
                } else {
                    rightWaveView.visibility = View.VISIBLE
                    leftWaveView.visibility = View.VISIBLE
                }
                mRecordCallback = recordCallback
                mPlayRecordCallback = playCompletionListener
                if (showStopButton) {
                    findViewById<ImageView>(R.id.micView).setImageResource(R.drawable.common_recorder_stop_btn)
                }
                // Stretches one ripple pass over the whole recording. For example, a 2000 ms
                // animation with a duration of 10 gives 2000 / 10000 = 0.2.
                val speed = waterAnimationView.duration / (duration * 1.0f * 1000).toFloat()
                LoganUtils.logDebug(TAG, "waterAnimationView.duration  = ${waterAnimationView.duration}")
                waterAnimationView.speed = speed
                // The listener removes itself on end or cancel, so calling startRecord again does
                // not stack listeners.
                waterAnimationView.addAnimatorListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animator: Animator) {
                        LoganUtils.logDebug(TAG, "onAnimationStart: ")
                    }

                    override fun onAnimationEnd(animator: Animator) {
                        LoganUtils.logDebug(TAG, "onAnimationEnd: ")
                        waterAnimationView.removeAnimatorListener(this)
                    }

                    override fun onAnimationCancel(animator: Animator) {
                        waterAnimationView.removeAnimatorListener(this)
                        waterAnimationView.removeCallbacks(stopRunnable)
                        LoganUtils.logDebug(TAG, "onAnimationCancel: ")
                    }

                    override fun onAnimationRepeat(animator: Animator) {
                        LoganUtils.logDebug(TAG, "onAnimationRepeat: ")
                    }
                })
                // The delay is in milliseconds; for example, 10 seconds becomes 10000.
                waterAnimationView.postDelayed(stopRunnable, duration * 1000)
                waterAnimationView.imageAssetsFolder = "images"
                waterAnimationView.setAnimation("lottie_ripple.json")
                waterAnimationView.playAnimWithoutSystemScaleValue(waterAnimationView)
                waterAnimationView.visibility = View.VISIBLE
            }

        })
    }

    /**
     * Only visual. It leaves the callbacks, currStatus and the stopRecord flag as they are.
     */
    open fun stopRecord() {
        LoganUtils.logDebug(TAG, "stopRecord")
        waterAnimationView.cancelAnimation()
        if (middleWave) {
            middleWaveView.visibility = View.INVISIBLE
        } else {
            rightWaveView.visibility = View.INVISIBLE
            leftWaveView.visibility = View.INVISIBLE
        }
    }

    var evaluateActionListener: EvaluationActionListener?
        get() = evaluationActionListener
        set(listener) {
            evaluationActionListener = listener
        }

    /**
     * Reading this before the first set throws, because mFile is lateinit.
     */
    var audioFile: File
        get() = mFile
        set(file) {
            LoganUtils.logDebug(TAG, "setAudioFile filePath = [${file.path}]")
            mFile = file
        }

    /**
     * Undoes the visuals of whichever phase is active, then blocks any pending tone listener and
     * later showWhenRecordEnd until the next startRecord.
     */
    open fun clearStatus() {
        LoganUtils.logDebug(TAG, "clearStatus $currStatus")
        if (currStatus == Status.PLAY_RECORDING) {
            recordPlayAv.cancelAnimation()
            recordPlayAv.visibility = View.GONE
            recordPlayAv.progress = 0f
            findViewById<ImageView>(R.id.micView).setImageResource(R.drawable.common_recorder_mic_btn)
            // Playback runs on MediaUtil's shared player, which is released here.
            MediaUtil.releasePlayer()
        } else if (currStatus == Status.RECORDING) {
            waterAnimationView.progress = 0f
            waterAnimationView.visibility = View.GONE
            findViewById<ImageView>(R.id.micView).setImageResource(R.drawable.common_recorder_mic_btn)
        }
        stopRecord = true
        stopRecord()
    }

    /**
     * This is the mic container layout, not the ImageView with id micView.
     */
    val micView: View get() = micViewLayout

    /**
     * currStatus is reset before the stopRecord check, so it becomes INITIALIZED even after
     * clearStatus.
     */
    open fun showWhenRecordEnd() {
        LoganUtils.logDebug(TAG, "showWhenRecordEnd: ")
        currStatus = Status.INITIALIZED
        if (stopRecord) return
        // Posted, so onFinish below runs before playback and the UI reset.
        post {
            playRecordVoice()
            waterAnimationView.progress = 0f
            findViewById<ImageView>(R.id.micView).setImageResource(R.drawable.common_recorder_mic_btn)
            if(middleWave) {
                middleWaveView.reset()
            } else {
                leftWaveView.reset()
                rightWaveView.reset()
            }
        }
        mRecordCallback?.onFinish()
    }

    /**
     * The code passed on is always -1, with an empty message when the throwable or its message is
     * null. The waves are left as they are.
     */
    open fun onRecordError2(e: Throwable?) {
        LoganUtils.logDebug(TAG, "onRecordError() called with: , errorMsg = [${e?.localizedMessage}]")
        mRecordCallback?.onError(-1, e?.localizedMessage ?: "")
        currStatus = Status.INITIALIZED
    }

    /**
     * The same value is sent to both side waves in two-wave mode.
     */
    open fun onRecordProgress(progress: Int) {
        LoganUtils.logDebug(TAG, "onRecordProgress: $progress")
        currStatus = Status.RECORDING
        if (middleWave) {
            middleWaveView.setInputVolume(progress)
        } else {
            leftWaveView.setInputVolume(progress)
            rightWaveView.setInputVolume(progress)
        }
    }

    open fun playRecordVoice() {
        LoganUtils.logDebug(TAG, "playRecordVoice")
        if (mPlayRecordCallback == null) return
        currStatus = Status.PLAY_RECORDING
        recordPlayAv.visibility = View.VISIBLE
        recordPlayAv.imageAssetsFolder = "images"
        recordPlayAv.setAnimation("lottie_record_play.json")
        recordPlayAv.playAnimWithoutSystemScaleValue(recordPlayAv)
        MediaUtil.playMp3(mFile.path, 0)
        // The end of playback hides the animation, forwards the player to mPlayRecordCallback and
        // marks the view INITIALIZED.
        MediaUtil.getMediaPlayer()?.setOnCompletionListener { player ->
            LoganUtils.logDebug(TAG, "playRecordVoice onCompletion")
            MediaUtil.releasePlayer()
            recordPlayAv.visibility = View.GONE
            recordPlayAv.cancelAnimation()
            if (mPlayRecordCallback != null) {
                mPlayRecordCallback?.onCompletion(player)
            }
            currStatus = Status.INITIALIZED
        }
    }

    /**
     * Dropping both callbacks means a later showWhenRecordEnd neither plays the recording nor
     * calls onFinish.
     */
    fun cancelRecord() {
        LoganUtils.logDebug(TAG, "cancelRecord")
        mRecordCallback = null
        mPlayRecordCallback = null
        waterAnimationView?.removeCallbacks(stopRunnable)
        stopRecord()
    }

    /**
     * Middle mode also hides the mic button container.
     */
    fun switchWaveMode(mid: Boolean) {
        if (mid) {
            middleWave = true
            rightWaveView.visibility = View.GONE
            micViewLayout.visibility = View.GONE
            leftWaveView.visibility = View.GONE
            middleWaveView.visibility = View.VISIBLE
        } else {
            middleWave = false
            rightWaveView.visibility = View.VISIBLE
            micViewLayout.visibility = View.VISIBLE
            leftWaveView.visibility = View.VISIBLE
            middleWaveView.visibility = View.GONE
        }
    }

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.layout_audio_recorder_view, this, true)
    }

    companion object {
        private const val TAG = "AudioRecorderView"

        /**
         * Lifecycle states held in currStatus.
         */
        enum class Status {INITIALIZED, RECORDING, PLAY_RECORDING}
    }

    /** The listener form the question views implement; the same two callbacks. */
    interface OnRecordListener : RecordCallback

    /**
     * onFinish comes from showWhenRecordEnd; onError comes from onRecordError2 with code -1.
     */
    interface RecordCallback {
        fun onFinish()
        fun onError(errorCode: Int, errorMsg: String)
    }
}
