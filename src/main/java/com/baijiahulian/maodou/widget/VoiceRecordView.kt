/*
 * Drives a recording widget whose look is picked by an integer state passed to setState, which
 * dispatches to one private show method per state that hides, reveals and animates child views of
 * the inflated layout. Several show methods call resetViews first, which hides everything, stops
 * the waves, clears all pending handler messages and zeroes the progress ring, so leftovers of the
 * previous state are removed. The recording state starts a countdown: CountDownHandler posts
 * itself a message every 100 ms carrying the remaining tenths of a second, and each message drives
 * onCountDown, which fills the progress ring and ends recording at zero. Results go out through
 * the three listener interfaces, mostly RecordStateListener.backState with a state constant.
 */
package com.baijiahulian.maodou.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.ui.widgets.FontTextView
import com.valdenix.maodou.poetry.R
import java.lang.ref.WeakReference

/**
 * Each constructor inflates the same layout into this view, creates the countdown handler and sets
 * currentState to -1, which matches none of the state constants.
 */
class VoiceRecordView : ConstraintLayout {

    /**
     * Listeners stay null until their setter is called, and every call site uses ?., so an unset
     * listener is simply skipped.
     */
    private var replayJumpListener: ReplayJumpListener? = null
    private var countDownListener: CountDownListener? = null
    private var recordStateListener: RecordStateListener? = null
    /**
     * True from showRecording until finishRecording or resetViews runs; the manual stop tap only
     * acts while it is true.
     */
    private var recording = false
    /**
     * Counted in tenths of a second: showRecording sets it to maxTime * 10, so 8 seconds gives 80
     * ticks of 100 ms.
     */
    private var progressMax = 30
    private var canStopManually = true
    /**
     * Also carries the delayed replay-wave post, so one removeCallbacksAndMessages(null) cancels
     * both that post and the countdown.
     */
    private var handler: CountDownHandler? = null


    /**
     * Holds the last value given to setState, even one that matches no branch.
     */
    var currentState = 0

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_voice_record_view, this, true)
        // The handler only keeps a weak reference, so queued countdown messages do not keep a
        // detached view alive.
        handler = CountDownHandler(WeakReference(this))
        currentState = -1
        showVoice = true
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_voice_record_view, this, true)
        handler = CountDownHandler(WeakReference(this))
        currentState = -1
        showVoice = true
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_voice_record_view, this, true)
        handler = CountDownHandler(WeakReference(this))
        currentState = -1
        showVoice = true
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_voice_record_view, this, true)
        handler = CountDownHandler(WeakReference(this))
        currentState = -1
        showVoice = true
    }

    /**
     * Each setter replaces the previous listener; only one of each kind is kept.
     */
    fun setOnReplayJumpListener(listener: ReplayJumpListener) {
        replayJumpListener = listener
    }


    fun setOnCountDownListener(listener: CountDownListener) {
        countDownListener = listener
    }


    fun setOnRecordStateListener(listener: RecordStateListener) {
        recordStateListener = listener
    }


    /**
     * RECORDING: params maxTime canStop showVoice，showVoice为false时，无波形动画
     * JUMP_NOT_REPLAY: params 语音时长（毫秒）
     */
    fun setState(state: Int, vararg params: Any?) {
        // Stored before dispatch, so currentState reflects the request even if the params below
        // fail.
        currentState = state
        LoganUtils.instance.logDebug(TAG, "state : ${state}  params : ${params}");
        when (state) {
            INIT -> resetViews()
            PRE_RECORD -> showPreView()
            RECORDING -> {
                // With two or more params the first must be an Int of seconds and the second a
                // Boolean, otherwise the as cast throws ClassCastException.
                if (params.size >= 2) {
                    val delay = params[0] as Int
                    val isCanStop = params[1] as Boolean
                    // The wave flag is read only when exactly three params are given; otherwise
                    // showVoice keeps whatever an earlier call set, so hiding the waves once keeps
                    // them hidden until a later call passes true.
                    if(params.size==3){
                        showVoice = params[2] as Boolean
                        LoganUtils.instance.logDebug(TAG, "isShowVoice:${showVoice}")
                    }
                    showRecording(delay, isCanStop)
                } else {
                    // Fewer than two params fall back to 8 seconds, stoppable by tapping.
                    showRecording()
                }
            }
            JUMP_REPLAY -> showReplayMaodou()
            JUMP_NOT_REPLAY -> {
                if (params.isNotEmpty()) {
                    // params[0] is the voice length in milliseconds; with no params 8000 is used
                    // and shown as 8''.
                    showJumpState(params[0] as Int)
                } else {
                    showJumpState()
                }
            }
            MUTE_REMIND -> showAllMute()
            TWO_THREE_MUTE -> {
                showTwoThreeMute()
            }
            BACK_BUTTON -> showBackButton()
        }
    }


    private fun resetViews() {
        LoganUtils.instance.logDebug(TAG, "initState")
        findViewById<LottieAnimationView>(R.id.stateLottieView).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.stateLottieBgView).visibility = View.INVISIBLE
        findViewById<CircleProgressBar>(R.id.countDownProgressView).visibility = View.INVISIBLE
        findViewById<WaveView>(R.id.leftWaveView).visibility = View.INVISIBLE
        findViewById<WaveView>(R.id.rightWaveView).visibility = View.INVISIBLE
        findViewById<WaveView>(R.id.leftWaveView).stop()
        findViewById<WaveView>(R.id.rightWaveView).stop()
        findViewById<ImageView>(R.id.replayVoiceBgView).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.replayArrowView).visibility = View.INVISIBLE
        findViewById<FontTextView>(R.id.voiceTime).visibility = View.INVISIBLE
        findViewById<LottieAnimationView>(R.id.voicePlay).visibility = View.INVISIBLE
        findViewById<LottieAnimationView>(R.id.muteStateLottieView).visibility = View.INVISIBLE

        findViewById<LottieAnimationView>(R.id.replayLottieViewMaodou).visibility = View.INVISIBLE
        findViewById<LottieAnimationView>(R.id.replayLottieViewWave).visibility = View.INVISIBLE

        // Clearing every message stops a running countdown and drops a pending replay wave from
        // showReplayMaodou.
        handler?.removeCallbacksAndMessages(null)
        recording = false
        // Reset to zero so the next countdown starts from an empty ring.
        findViewById<CircleProgressBar>(R.id.countDownProgressView).setProgressNow(0)
    }

    private fun showBackButton() {
        showPreView()
        // The tap target is the gray background made visible by showPreView; tapping reports
        // BACK_BUTTON.
        findViewById<ImageView>(R.id.stateLottieBgView).setOnClickListener {
            recordStateListener?.backState(BACK_BUTTON)
        }
    }

    private fun showPreView() {
        LoganUtils.instance.logDebug(TAG, "preShowView")
        resetViews()
        findViewById<LottieAnimationView>(R.id.stateLottieView).visibility = View.INVISIBLE
        // After the reset, only the gray background is shown as the idle look.
        findViewById<ImageView>(R.id.stateLottieBgView).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.stateLottieBgView).setBackgroundResource(R.drawable.voice_record_gray)
    }

    /**
     * Does not call resetViews, so views left visible by the previous state stay as they were
     * unless set here; TWO_THREE_MUTE is reported before the looping animation starts.
     */
    private fun showTwoThreeMute() {
        LoganUtils.instance.logDebug(TAG, "twoThreeMuteState")
        findViewById<ImageView>(R.id.stateLottieBgView).visibility = View.VISIBLE
        findViewById<WaveView>(R.id.leftWaveView).visibility = View.VISIBLE
        findViewById<WaveView>(R.id.rightWaveView).visibility = View.VISIBLE
        findViewById<LottieAnimationView>(R.id.stateLottieView).visibility = View.VISIBLE
        findViewById<LottieAnimationView>(R.id.stateLottieView).repeatCount = ValueAnimator.INFINITE
        findViewById<LottieAnimationView>(R.id.stateLottieView).setAnimation("voice_record/voice_two_three.json")
        recordStateListener?.backState(TWO_THREE_MUTE)
        playAnimWithoutSystemScaleValue(
            findViewById(R.id.stateLottieView),
            findViewById(R.id.stateLottieView)
        )
    }

    private fun showRecording(maxTime: Int = 8, canStop: Boolean = true) {
        // Example: maxTime 8 gives progressMax 80, the ring's maximum and the first countdown
        // value.
        progressMax = maxTime * 10
        canStopManually = canStop
        LoganUtils.instance.logDebug(TAG, "recordingState")
        findViewById<ImageView>(R.id.stateLottieBgView).setBackgroundResource(R.drawable.white_oval_bg)
        findViewById<LottieAnimationView>(R.id.stateLottieView).setOnClickListener {
            // Checks the canStop passed to this call, captured by the lambda, together with the
            // recording flag, so a tap after the run has ended does nothing.
            if (canStop && isRecording()) {
                LoganUtils.instance.logDebug(TAG, "能手动结束")
                recordStateListener?.backState(RECORDING)
                finishRecording()
            } else {
                LoganUtils.instance.logDebug(TAG, "不能手动结束")
            }
        }
        findViewById<LottieAnimationView>(R.id.stateLottieView).setBackgroundResource(0)
        findViewById<ImageView>(R.id.stateLottieBgView).visibility = View.VISIBLE

        recording = true
        // Drops listeners left from earlier runs so they do not fire on the new recording
        // animation.
        findViewById<LottieAnimationView>(R.id.stateLottieView).removeAllAnimatorListeners()
        // These checks only switch INVISIBLE views to VISIBLE; a view in any other state is left
        // alone.
        if (findViewById<LottieAnimationView>(R.id.stateLottieView).visibility == View.INVISIBLE) {
            findViewById<LottieAnimationView>(R.id.stateLottieView).visibility = View.VISIBLE
        }
        if (findViewById<WaveView>(R.id.leftWaveView).visibility == View.INVISIBLE) {
            findViewById<WaveView>(R.id.leftWaveView).visibility = View.VISIBLE
        }
        if (findViewById<WaveView>(R.id.rightWaveView).visibility == View.INVISIBLE) {
            findViewById<WaveView>(R.id.rightWaveView).visibility = View.VISIBLE
        }
        // Runs after the waves were made visible, so showVoice false wins.
        if (!showVoice) {//不展示声音时隐藏波形
            findViewById<WaveView>(R.id.leftWaveView).visibility = View.INVISIBLE
            findViewById<WaveView>(R.id.rightWaveView).visibility = View.INVISIBLE
        }
        findViewById<LottieAnimationView>(R.id.stateLottieView).setAnimation("voice_record/voice_recording.json")
        findViewById<LottieAnimationView>(R.id.stateLottieView).repeatCount = ValueAnimator.INFINITE
        playAnimWithoutSystemScaleValue(
            findViewById(R.id.stateLottieView),
            findViewById(R.id.stateLottieView)
        )

        findViewById<CircleProgressBar>(R.id.countDownProgressView).visibility = View.VISIBLE
        findViewById<CircleProgressBar>(R.id.countDownProgressView).maxProgress = progressMax
        // The message's what is the tick count, so the first tick runs right away; with 80 the
        // ticks go 80, 79, …, 0 and reach zero about 8 seconds later.
        handler?.sendEmptyMessage(progressMax)

    }

    private fun showReplayMaodou() {
        LoganUtils.instance.logDebug(TAG, "jumpNotState")
        resetViews()
        findViewById<LottieAnimationView>(R.id.stateLottieView).visibility = View.INVISIBLE
        findViewById<WaveView>(R.id.leftWaveView).visibility = View.INVISIBLE
        findViewById<WaveView>(R.id.rightWaveView).visibility = View.INVISIBLE
        findViewById<LottieAnimationView>(R.id.replayLottieViewMaodou).visibility = View.VISIBLE

        // Plays once, unlike the looping wave that follows.
        findViewById<LottieAnimationView>(R.id.replayLottieViewMaodou).repeatCount = 0

        findViewById<LottieAnimationView>(R.id.replayLottieViewMaodou).setAnimation("voice_record/voice_replay_maodou.json")
        playAnimWithoutSystemScaleValue(
            findViewById(R.id.replayLottieViewMaodou),
            findViewById(R.id.replayLottieViewMaodou)
        )
        // REPLAY_MAODOU is only ever reported to the listener; setState has no branch for it.
        recordStateListener?.backState(REPLAY_MAODOU)
        // Posted through the handler, so a state change within 300 ms that calls resetViews
        // cancels the wave.
        handler?.postDelayed({
            findViewById<LottieAnimationView>(R.id.replayLottieViewWave).visibility = View.VISIBLE
            findViewById<LottieAnimationView>(R.id.replayLottieViewWave).repeatCount =
                ValueAnimator.INFINITE

            findViewById<LottieAnimationView>(R.id.replayLottieViewWave).setAnimation("voice_record/voice_replay_wave.json")
            playAnimWithoutSystemScaleValue(
                findViewById(R.id.replayLottieViewWave),
                findViewById(R.id.replayLottieViewWave)
            )
        }, 300)
    }

    /**
     * Ends a run after either a manual tap or the countdown reaching zero; both callers report
     * RECORDING first. It hides the waves without calling stop on them.
     */
    private fun finishRecording() {
        LoganUtils.instance.logDebug(TAG, "recordOver")
        recording = false
        handler?.removeCallbacksAndMessages(null)
        findViewById<LottieAnimationView>(R.id.stateLottieView).cancelAnimation()
        findViewById<CircleProgressBar>(R.id.countDownProgressView).visibility = View.INVISIBLE
        findViewById<LottieAnimationView>(R.id.stateLottieView).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.stateLottieBgView).visibility = View.INVISIBLE
        findViewById<WaveView>(R.id.leftWaveView).visibility = View.INVISIBLE
        findViewById<WaveView>(R.id.rightWaveView).visibility = View.INVISIBLE
    }

    /**
     * The same decibel value is fed to both wave views.
     */
    fun setInputVolume(decibel: Int) {
        LoganUtils.instance.logDebug(TAG, "inputVoiceVolume $decibel")
        findViewById<WaveView>(R.id.rightWaveView).setInputVolume(decibel)
        findViewById<WaveView>(R.id.leftWaveView).setInputVolume(decibel)
    }

    private fun showAllMute() {
        LoganUtils.instance.logDebug(TAG, "allMuteState")
        // Stops the recording animation before the reset hides it.
        if (findViewById<LottieAnimationView>(R.id.stateLottieView).isAnimating) {
            findViewById<LottieAnimationView>(R.id.stateLottieView).cancelAnimation()
        }
        handler?.removeCallbacksAndMessages(null)
        resetViews()
        findViewById<LottieAnimationView>(R.id.stateLottieView).visibility = View.INVISIBLE
        findViewById<WaveView>(R.id.leftWaveView).visibility = View.INVISIBLE
        findViewById<WaveView>(R.id.rightWaveView).visibility = View.INVISIBLE
        findViewById<WaveView>(R.id.rightWaveView).stop()
        findViewById<WaveView>(R.id.leftWaveView).stop()
        showMuteRemind()
    }

    private fun showMuteRemind() {
        LoganUtils.instance.logDebug(TAG, "muteRemind")

        // Removing earlier listeners before cancelling means only the listener added below can
        // report MUTE_REMIND, so repeated calls report once per finished run.
        findViewById<LottieAnimationView>(R.id.muteStateLottieView).removeAllAnimatorListeners()
        if (findViewById<LottieAnimationView>(R.id.muteStateLottieView).isAnimating) {
            findViewById<LottieAnimationView>(R.id.muteStateLottieView).cancelAnimation()
        }

        findViewById<LottieAnimationView>(R.id.muteStateLottieView).visibility = View.VISIBLE
        // Plays once so that onAnimationEnd is reached and the end can be reported.
        findViewById<LottieAnimationView>(R.id.muteStateLottieView).repeatCount = 0

        findViewById<LottieAnimationView>(R.id.muteStateLottieView).setAnimation("voice_record/voice_mute_maodou_remind.json")
        playAnimWithoutSystemScaleValue(
            findViewById(R.id.muteStateLottieView),
            findViewById(R.id.muteStateLottieView)
        )

        findViewById<LottieAnimationView>(R.id.muteStateLottieView).addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
                LoganUtils.instance.logDebug(TAG, "muteStateLottieView onAnimationRepeat")

            }

            override fun onAnimationEnd(animation: Animator) {
                LoganUtils.instance.logDebug(TAG, "muteStateLottieView onAnimationEnd")
                // Reported only when the reminder animation ends, letting the caller move on after
                // it.
                recordStateListener?.backState(MUTE_REMIND)
            }

            override fun onAnimationCancel(animation: Animator) {
                LoganUtils.instance.logDebug(TAG, "muteStateLottieView onAnimationCancel")

            }

            override fun onAnimationStart(animation: Animator) {
                LoganUtils.instance.logDebug(TAG, "muteStateLottieView onAnimationStart")
            }
        })

    }


    /**
     * time is the remaining tenths of a second taken from the handler message.
     */
    private fun onCountDown(time: Int) {
        if (time > 0) {
            LoganUtils.instance.logDebug(TAG, "倒计时时间：${time}")
            // Example with progressMax 80: time 80 sets progress 1 and time 1 sets progress 80, so
            // the ring fills as time drops.
            findViewById<CircleProgressBar>(R.id.countDownProgressView).setProgressNow(progressMax - time + 1) //时间递减 从最大时间减到0
        } else {
            // At zero the ring is shown full, recording is finished and countDownOver fires.
            findViewById<CircleProgressBar>(R.id.countDownProgressView).setProgressNow(progressMax)
            recordStateListener?.backState(RECORDING)
            LoganUtils.instance.logDebug(TAG, "倒计时结束")
            finishRecording()
            countDownListener?.countDownOver()
        }
        // Runs on every tick, including zero, where it comes after countDownOver.
        countDownListener?.countDownTime(time)
    }

    private fun isRecording(): Boolean {
        return recording
    }


    /**
     * countDownTime receives the remaining tenths, from progressMax down to 0.
     */
    interface CountDownListener {
        fun countDownTime(time: Int)
        fun countDownOver()
    }


    /**
     * As a fun interface it can be set with a lambda; it receives raw ints since the state
     * constants are private.
     */
    fun interface RecordStateListener {
        fun backState(state: Int)
    }


    /**
     * Called when the arrow shown in the JUMP_NOT_REPLAY state is tapped.
     */
    interface ReplayJumpListener {
        fun jumpVoiceReplay()
    }


    private fun showJumpState(millis: Int = 8000) {
        LoganUtils.instance.logDebug(TAG, "jumpState")
        resetViews()
        findViewById<ImageView>(R.id.replayVoiceBgView).visibility = View.VISIBLE
        findViewById<FontTextView>(R.id.voiceTime).visibility = View.VISIBLE
        findViewById<LottieAnimationView>(R.id.voicePlay).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.replayArrowView).visibility = View.VISIBLE
        // Integer division truncates, so 8500 ms is shown as 8''.
        findViewById<FontTextView>(R.id.voiceTime).text = "${millis / 1000}''"
        findViewById<LottieAnimationView>(R.id.voicePlay).repeatCount = ValueAnimator.INFINITE
        findViewById<LottieAnimationView>(R.id.voicePlay).setAnimation("voice_record/voice_time_play.json")
        playAnimWithoutSystemScaleValue(
            findViewById(R.id.voicePlay),
            findViewById(R.id.voicePlay)
        )
        findViewById<ImageView>(R.id.replayArrowView).setOnClickListener {
            replayJumpListener?.jumpVoiceReplay()
        }
    }

    /**
     * Kotlin runs this initializer before any constructor body, so the assignments there see it
     * already true.
     */
    private var showVoice = true


    /**
     * setState handles 0 to 6 and 8; 7 is only reported through backState.
     */
    companion object {
        private const val TAG = "VoiceRecordView"

        private const val INIT = 0
        private const val PRE_RECORD = 1
        private const val RECORDING = 2
        private const val JUMP_REPLAY = 3
        private const val JUMP_NOT_REPLAY = 4
        private const val MUTE_REMIND = 5
        private const val TWO_THREE_MUTE = 6
        private const val REPLAY_MAODOU = 7
        private const val BACK_BUTTON = 8

        /**
         * The no-argument Handler constructor binds to the Looper of the thread that creates it,
         * here the one building the view; as a class nested in the companion it holds the view
         * only weakly.
         */
        class CountDownHandler(private val viewRef: WeakReference<VoiceRecordView>) : Handler() {

            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)

                // Once the view is collected, no further tick is posted and the chain stops.
                val view = viewRef.get() ?: return
                val time = msg.what
                // At zero, finishRecording clears the queue before the -1 below is queued, so this
                // check is what stops that last message.
                if (time < 0) return
                view.onCountDown(time)
                // Each tick schedules the next one 100 ms later with the count lowered by one.
                sendMessageDelayed(Message.obtain().apply { what = time - 1 }, 100)

            }
        }
    }

}
