/*
 * Shows a recording-state widget that switches between a Lottie animation (speaker, self playback
 * or reciting mic) and a pause image with either a breathing ring or a circular progress bar.
 * updateRecording, updatePlaySystem, updatePlaySelf and updateRecordWithMic choose which child
 * views are visible. The shared state field decides whether progress calls reach the bar. A
 * ViewHandler runs a once-a-second countdown whose ticks go through notifyTime, which moves the
 * bar in ten 100 ms sub-steps on mainHandler and reports the remaining count to the TimeListener.
 * Countdown messages are cancelled by stopCountDown, resetCountDown or either play update.
 */
package com.baijiahulian.maodou.view

import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieDrawable
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.utils.MediaUtil
import com.valdenix.maodou.poetry.R
import java.lang.ref.WeakReference
import kotlinx.android.synthetic.main.layout_record_state_view.view.*
import me.jessyan.autosize.utils.AutoSizeUtils

class RecordStateView : ConstraintLayout {

    /**
     * Each constructor inflates the same layout into this view, sets the Lottie view to loop
     * forever from its start, and loads the speaker animation without playing it.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.layout_record_state_view, this, true)
        countDownHandler = ViewHandler(WeakReference(this))
        recordStateLottieView.repeatMode = LottieDrawable.RESTART
        recordStateLottieView.repeatCount = LottieDrawable.INFINITE
        loadSpeakerAnimation()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_record_state_view, this, true)
        countDownHandler = ViewHandler(WeakReference(this))
        recordStateLottieView.repeatMode = LottieDrawable.RESTART
        recordStateLottieView.repeatCount = LottieDrawable.INFINITE
        loadSpeakerAnimation()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.layout_record_state_view, this, true)
        countDownHandler = ViewHandler(WeakReference(this))
        recordStateLottieView.repeatMode = LottieDrawable.RESTART
        recordStateLottieView.repeatCount = LottieDrawable.INFINITE
        loadSpeakerAnimation()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes) {
        LayoutInflater.from(context).inflate(R.layout.layout_record_state_view, this, true)
        countDownHandler = ViewHandler(WeakReference(this))
        recordStateLottieView.repeatMode = LottieDrawable.RESTART
        recordStateLottieView.repeatCount = LottieDrawable.INFINITE
        loadSpeakerAnimation()
    }

    private val stateIcons = arrayOf(R.drawable.recite_1, R.drawable.recite_2, R.drawable.recite_3, R.drawable.recite_4, R.drawable.recite_5)
    /**
     * 0 shows the breathing ring and any other value shows the progress bar, but setProgressNow
     * acts only when this is exactly 1.
     */
    private var state = 0
    /**
     * resetCountDown sets this to null, and startCountDown and showProgress create a new one when
     * they find it null.
     */
    private var countDownHandler: ViewHandler? = ViewHandler(WeakReference(this))

    /**
     * Built without a Looper argument, so it posts to the thread that created the view; it carries
     * the 100 ms progress sub-steps.
     */
    private val mainHandler = Handler()

    /**
     * True only while the reciting-mic animation is the loaded one, so updateRecordWithMic can
     * tell a running mic animation from a running speaker or self-play animation.
     */
    private var micAnimationLoaded = false

    /**
     * Swaps the Lottie composition without starting it; callers start playback afterwards.
     */
    private fun loadSpeakerAnimation() {
        micAnimationLoaded = false
        recordStateLottieView.setImageAssetsFolder("learn/speaker/images")
        recordStateLottieView.setAnimation("learn/speaker/data.json")
    }

    private fun loadPlaySelfAnimation() {
        micAnimationLoaded = false
        recordStateLottieView.setImageAssetsFolder("learn/playself/images")
        recordStateLottieView.setAnimation("learn/playself/data.json")
    }

    private fun loadRecitemicAnimation() {
        micAnimationLoaded = true
        recordStateLottieView.setImageAssetsFolder("learn/recitemic/images")
        recordStateLottieView.setAnimation("learn/recitemic/data.json")
    }

    companion object {

        /**
         * Nested in the companion so it holds no implicit reference to the view; pending messages
         * keep only a weak reference, and once the view is collected nothing is re-posted, so the
         * chain ends.
         */
        class ViewHandler(private val viewRef: WeakReference<RecordStateView>) : Handler() {

            // Reports the current count, then re-posts itself one second later with the count decreased by one
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                val view = viewRef.get()
                view?.let {
                    // A negative count ends the chain: a start of 3 reports 3, 2, 1 and 0, then
                    // the -1 message is dropped.
                    if (msg.what < 0) {
                        return
                    }
                    view.notifyTime(msg.what)
                    sendMessageDelayed(Message.obtain().apply { what = msg.what - 1 }, 1000)
                }
            }
        }
    }

    /**
     * Turns a remaining count into an elapsed step for the bar, assuming a start of 8: s = 8 gives
     * step 0 and s = 3 gives step 5, while the listener still receives the raw remaining count.
     */
    private fun notifyTime(s: Int) {
        setProgressNow(8 - s)
        this.timeListener?.time(s)
    }

    private var timeListener: TimeListener? = null

    interface TimeListener {
        fun time(s: Int)
    }

    /**
     * Stops the countdown and the breathing ring but leaves any progress sub-steps already posted
     * on mainHandler.
     */
    fun onStop() {
        LoganUtils.logDebug("RecordStateView", "onStop")
        stopCountDown()
        recordBreathView.stop()
    }

    fun setDirection(dir: Int) {
        recordCircleProgressBar.setDirection(dir)
    }

    fun setMaxDuringTime(time: Long) {
        recordCircleProgressBar.setMaxDuringTime(time)
    }

    fun setTimeListener(l: TimeListener?) {
        timeListener = l
    }

    fun updateRecordWithMic(playStartAudio: Boolean) {
        // The mic animation is not reloaded and restarted while it is already playing,
        // unless the start tone is requested.
        LoganUtils.logDebug("RecordStateView", "updateRecordWithMic ${recordStateLottieView.isAnimating}  needPlay : $playStartAudio")
        // The mic check matters because the speaker or self-play animation may be the one
        // currently animating.
        if (!recordStateLottieView.isAnimating || !micAnimationLoaded || playStartAudio) {
            recordStateLottieView.visibility = View.VISIBLE
            recordCircleProgressBar.visibility = View.GONE
            recordBreathView.visibility = View.GONE
            loadRecitemicAnimation()
            playAnimWithoutSystemScaleValue(
                recordStateLottieView,
                recordStateLottieView
            )
            if (playStartAudio) {
                MediaUtil.playMp3("tone_start_record.mp3", 1)
            }
        }
    }

    /**
     * Counts down from time, reporting one value per second; earlier messages are cleared first so
     * two countdowns never interleave.
     */
    fun startCountDown(time: Int) {
        LoganUtils.logDebug("RecordStateView", "startCountDown")
        if (countDownHandler == null) {
            countDownHandler = ViewHandler(WeakReference(this))
        }
        countDownHandler?.removeCallbacksAndMessages(null)
        countDownHandler?.sendEmptyMessage(time)
    }

    fun stopCountDown() {
        LoganUtils.logDebug("RecordStateView", "stopCountDown")
        countDownHandler?.removeCallbacksAndMessages(null)
    }

    /**
     * After this, stopCountDown does nothing until startCountDown or updateRecording with a
     * nonzero state creates a new handler.
     */
    fun resetCountDown() {
        LoganUtils.logDebug("RecordStateView", "resetCountDown")
        countDownHandler?.removeCallbacksAndMessages(null)
        countDownHandler = null
        recordBreathView.stop()
    }

    fun updatePlaySelf() {
        LoganUtils.logDebug("RecordStateView", "updatePlaySelf")
        countDownHandler?.removeCallbacksAndMessages(null)
        // Cancels queued sub-steps and sets the bar to 0, but only while state is 1.
        setProgressNow(-1)
        recordStateImg.visibility = View.GONE
        loadPlaySelfAnimation()
        recordStateLottieView.visibility = View.VISIBLE
        playAnimWithoutSystemScaleValue(
            recordStateLottieView,
            recordStateLottieView
        )
        recordBreathView.stop()
        recordBreathView.visibility = View.GONE
    }

    /**
     * The state is stored first because setProgressNow reads it when the countdown started by
     * showProgress delivers its first tick.
     */
    fun updateRecording(
        state: Int,
        t: Int,
        maxTime: Int,
        playStartAudio: Boolean
    ) {
        LoganUtils.logDebug("RecordStateView", "updateRecording")
        this.state = state
        recordStateLottieView.visibility = View.GONE
        // Cancelled as well as hidden so the looping animation stops, which also makes
        // updateRecordWithMic reload the mic on its next call.
        recordStateLottieView.cancelAnimation()
        recordStateImg.visibility = View.VISIBLE
        recordStateImg.setImageResource(R.drawable.record_pause)
        if (state == 0) {
            recordCircleProgressBar.visibility = View.GONE
            showBreath()
        } else {
            recordCircleProgressBar.visibility = View.VISIBLE
            recordBreathView.visibility = View.GONE
            showProgress(t, maxTime)
        }
        if (playStartAudio) {
            MediaUtil.playMp3("tone_start_record.mp3", 1)
        }
    }

    /**
     * Same sequence as updatePlaySelf, but with the speaker animation.
     */
    fun updatePlaySystem() {
        LoganUtils.logDebug("RecordStateView", "updatePlaySystem")
        countDownHandler?.removeCallbacksAndMessages(null)
        setProgressNow(-1)
        recordStateImg.visibility = View.GONE
        loadSpeakerAnimation()
        recordStateLottieView.visibility = View.VISIBLE
        playAnimWithoutSystemScaleValue(
            recordStateLottieView,
            recordStateLottieView
        )
        recordBreathView.stop()
        recordBreathView.visibility = View.GONE
    }

    /**
     * Sets the bar straight to t without the state check, then restarts the countdown at 8, so a
     * full run reports 8 down to 0 over about eight seconds.
     */
    private fun showProgress(t: Int, maxTime: Int) {
        if (countDownHandler == null) {
            countDownHandler = ViewHandler(WeakReference(this))
        }
        recordCircleProgressBar.maxProgress = maxTime
        recordCircleProgressBar.setProgressNow(t)
        countDownHandler?.removeCallbacksAndMessages(null)
        countDownHandler?.sendEmptyMessage(8)
    }

    private fun setProgress(progress: Int) {
        if (state == 1) {
            recordCircleProgressBar.setProgress(progress)
        }
    }

    /**
     * Animates the bar from progress*10 to progress*10+10 in eleven posts 100 ms apart, so
     * progress 3 sets 30, 31 and on up to 40 over one second. -1 cancels pending posts and resets
     * the bar to 0. Once progress*10 reaches maxProgress (for example 8 with maxProgress 80),
     * pending posts are cleared and nothing new is posted.
     */
    private fun setProgressNow(progress: Int) {
        if (state != 1) {
            return
        }
        if (progress == -1) {
            mainHandler.removeCallbacksAndMessages(null)
            recordCircleProgressBar.setProgressNow(0)
            return
        }
        if ((progress * 10) >= recordCircleProgressBar.maxProgress) {
            mainHandler.removeCallbacksAndMessages(null)
            return
        }
        // The last post of one second sets the same value as the first post of the next second.
        for (i in 0..10) {
            mainHandler.postDelayed({
                recordCircleProgressBar.setProgressNow(progress * 10 + i)
            }, 100 * i.toLong())
        }
    }

    /**
     * Configures and starts the ring only when it is not already breathing, so repeated
     * updateRecording calls with state 0 keep the running ring instead of restarting it. It uses a
     * 1000 ms duration, a 24 dp base radius, 17 dp growth, and color_FFAF38 and white as start and
     * end colours.
     */
    private fun showBreath() {
        LoganUtils.logDebug("RecordStateView", "breath  isplaying: ${recordBreathView.isBreathing()}")
        recordBreathView.visibility = View.VISIBLE
        if (!recordBreathView.isBreathing()) {
            recordBreathView.setDuration2(1000)
                .setBaseRadius(AutoSizeUtils.dp2px(context, 24f).toFloat())
                .setRadiusGrowth(AutoSizeUtils.dp2px(context, 17f).toFloat())
                .setStartColor(resources.getColor(R.color.color_FFAF38))
                .setEndColor(resources.getColor(R.color.white))
                .start()
        }
    }

}
