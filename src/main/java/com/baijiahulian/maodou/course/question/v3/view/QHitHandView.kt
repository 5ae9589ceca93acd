/*
 * Pauses a lesson video at a set moment and runs a full-screen "tap the hand" game before
 * reporting the question as done. onAdd and cloudExitAnimEnd start a background timer that polls
 * the video position and sends SHOW_QUESTION to questionHandler once it reaches the rule's
 * timeStamp. showQuestion stops the video and plays a one-shot start animation, whose end switches
 * to a looping animation that accepts taps. A tap in the middle band plays a click sound and a
 * success animation, and each of their endings runs goToNextRunnable. releaseQuestion cancels the
 * polling timer.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import com.airbnb.lottie.LottieDrawable
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.course.manager.BaseRegulation
import com.baijiahulian.maodou.course.question.view.BaseQuestionView
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.widget.util.DisplayUtils
import com.valdenix.maodou.poetry.R
import kotlinx.android.synthetic.main.q_hit_hand_inter_action_view.view.*
import java.util.Timer
import java.util.TimerTask

class QHitHandView : BaseQuestionView {
    companion object {
        const val TAG = "QHitHandView"
    }

    /**
     * Written by the timer's background thread on each tick.
     */
    @Volatile
    private var currentPosition: Long = 0

    /**
     * Keeps its default until initRuleModel accepts a rule; a timeStamp of 0 means show at once.
     */
    private var ruleModel = BaseRegulation.RHitHand()

    private var timer: Timer? = null
    /**
     * Counts completion signals from the sound and the success animation. If the sound ends first,
     * flag goes to 1; when the animation ends it reaches 2 and the question completes. Any later
     * call does not complete it again, because the check is for exactly 2.
     */
    @Volatile
    var flag = 0

    /**
     * Read once at construction and used to bound the valid tap band.
     */
    private var screenWidth = DisplayUtils.getScreenWidth()

    // Completes the question once both the sound and the success animation have finished
    private var goToNextRunnable: Runnable? = Runnable {
        flag += 1
        if (flag == 2) {
            completeQuestionView()
        }
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun getLayoutId(): Int {
        return R.layout.q_hit_hand_inter_action_view
    }

    override fun getType(): Int {
        return 111
    }

    override fun needTips(): Boolean {
        return false
    }

    override fun onAdd(qPosition: Int, sPosition: Int, delayTime: Long) {
        super.onAdd(qPosition, sPosition, delayTime)
        LoganUtils.instance.logDebug(
            TAG,
            "onAdd-->qPosition :$qPosition sPosition :$sPosition delayTime :$delayTime"
        )
        initRuleModel(regulation)
        // When qPosition and sPosition are both 0, no timer starts here, and polling waits for
        // cloudExitAnimEnd.
        if (qPosition > 0
            || sPosition != 0
        ) {
            startTimer()
        }
    }

    override fun releaseQuestion() {
        super.releaseQuestion()
        cancelTimer()
    }

    override fun showQuestion() {
        super.showQuestion()
        // Only the first show records the start, so showing again keeps the duration measured from
        // the first time.
        if (startQuestionTime == 0L) {
            startQuestionTime = System.currentTimeMillis()
        }
        hitHandRoot.setBackground(resources.getDrawable(R.color.color_000000_30, null))
        // A clickable root consumes touches, so views under the dimmed backdrop get no taps.
        hitHandRoot.isClickable = true
        LoganUtils.instance.logDebug(TAG, "showQuestion 需要暂停视频")
        videoListener?.stopPlay()
        playLottieStart()
    }

    private fun playLottieStart() {
        LoganUtils.instance.logDebug(TAG, "playLottieStart")
        // Playing once lets onAnimationEnd fire and hand over to the loop.
        hitHandLottieView.repeatCount = 0
        hitHandLottieView.imageAssetsFolder = "v3/hit_hand/game_hit_hands_start/images"
        hitHandLottieView.setAnimation("v3/hit_hand/game_hit_hands_start/data.json")
        hitHandLottieView.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {
                LoganUtils.instance.logDebug(TAG, "onAnimationRepeat")
            }

            override fun onAnimationEnd(animator: Animator) {
                LoganUtils.instance.logDebug(TAG, "onAnimationEnd")
                playLottieLoop()
            }

            override fun onAnimationCancel(animator: Animator) {
                LoganUtils.instance.logDebug(TAG, "onAnimationCancel")
            }

            override fun onAnimationStart(animator: Animator) {
                LoganUtils.instance.logDebug(TAG, "onAnimationStart")
            }
        })
        hitHandLottieView.playAnimWithoutSystemScaleValue(hitHandLottieView)

    }

    private fun playLottieLoop() {
        LoganUtils.instance.logDebug(TAG, "playLottieLoop")
        // Drops the start listener so it cannot call playLottieLoop again.
        hitHandLottieView.removeAllAnimatorListeners()
        hitHandLottieView.repeatCount = LottieDrawable.INFINITE
        hitHandLottieView.imageAssetsFolder = "v3/hit_hand/game_hit_hands_loop/images"
        hitHandLottieView.setAnimation("v3/hit_hand/game_hit_hands_loop/data.json")
        // Returning true consumes every touch, including misses. With a 1080-pixel width, only x
        // strictly between 270 and 810 counts. A missing event is treated as x = 0, which falls
        // outside the band.
        hitHandLottieView.setOnTouchListener { v, event ->
            LoganUtils.instance.logDebug(TAG, "onTouch  x :${event?.x}  y: :${event?.y} ")
            // Only taps in the middle half of the screen count
            if ((event?.x?.toDouble() ?: 0.0) > screenWidth * 0.25 && (event?.x?.toDouble()
                    ?: 0.0) < screenWidth * 0.75
            ) {
                LoganUtils.instance.logDebug(TAG, "点击有效位置")
                playLottieSuccess()
            }
            true
        }
        hitHandLottieView.playAnimWithoutSystemScaleValue(hitHandLottieView)

    }

    private fun playLottieSuccess() {
        MediaUtil.playMp3("tone_click_right_character.mp3", 1)
        //注册播放完成回调
        MediaUtil.getMediaPlayer()?.setOnCompletionListener {
            LoganUtils.instance.logDebug(TAG, "音频播放完成回调")
            goToNextRunnable?.run()
        }
        LoganUtils.instance.logDebug(TAG, "playLottieSuccess")
        // Removing the listener makes the first valid tap the only one that triggers success.
        hitHandLottieView.setOnTouchListener(null)
        hitHandLottieView.clearAnimation()
        // A single play lets onAnimationEnd fire, which supplies the second completion signal.
        hitHandLottieView.repeatCount = 0
        hitHandLottieView.imageAssetsFolder = "v3/hit_hand/game_hit_hands_success/images"
        hitHandLottieView.setAnimation("v3/hit_hand/game_hit_hands_success/data.json")
        hitHandLottieView.playAnimWithoutSystemScaleValue(hitHandLottieView)

        hitHandLottieView.isClickable = false
        hitHandLottieView.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                LoganUtils.instance.logDebug(TAG, "success onAnimationEnd")
                goToNextRunnable?.run()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })
    }


    internal fun completeQuestionView() {
        LoganUtils.instance.logDebug(TAG, "completeQuestionView")
        // The last argument is the elapsed time in whole seconds, truncated by Long division; for
        // example, 12500 ms gives 12.
        qListener?.showMagicStoneLottie(
            -1,
            "",
            "",
            "",
            0,
            (endQuestionTime - startQuestionTime) / 1000
        )
    }

    override fun cloudExitAnimEnd() {
        super.cloudExitAnimEnd()
        LoganUtils.instance.logDebug(TAG, "cloudExitAnimEnd")
        startTimer()
    }

    private fun initRuleModel(baseRegulation: BaseRegulation?) {
        if (baseRegulation == null ||
            baseRegulation !is BaseRegulation.RHitHand
        ) {
            LoganUtils.instance.logDebug(TAG, "规则解析为空，或者类型不匹配直接返回")
            // Asks the handler to skip this question and leaves ruleModel at its default.
            questionHandler?.sendEmptyMessage(SKIP_TO_NEXT)
            return
        }
        ruleModel = baseRegulation
        LoganUtils.instance.logDebug(TAG, "ruleModel--->$ruleModel")
    }

    private fun cancelTimer() {
        LoganUtils.instance.logDebug(TAG, "cancelTimer() called")
        if (null != timer) {
            timer!!.cancel()
            timer = null
        }
    }

    //轮询
    private fun startTimer() {
        LoganUtils.instance.logDebug(TAG, "startTimer() called")
        // Cancelling first keeps onAdd and cloudExitAnimEnd from leaving two timers polling.
        cancelTimer()
        timer = Timer()
        // Runs immediately and then every 30 ms on the Timer's own thread.
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                // With no video listener the position reads as 0.
                currentPosition = videoListener?.getCurrentPosition() ?: 0
                if (ruleModel.timeStamp != 0L) {
                    LoganUtils.instance.logDebug(
                        TAG,
                        "hitHand start timer delay " + ruleModel.timeStamp + " current : " + currentPosition
                    )
                    // For a timeStamp of 5000, the task fires at positions strictly between 4900
                    // and 5200. This 300 ms window is wider than the 30 ms tick, so normal
                    // playback lands a tick inside it.
                    if (currentPosition > ruleModel.timeStamp.toInt() - 100 && currentPosition < ruleModel.timeStamp.toInt() + 200) { //设置下时差
                        LoganUtils.instance.logDebug(TAG, "will to show question")
                        // Cancelling the task sends SHOW_QUESTION only once; the Timer object
                        // itself is cleared later by cancelTimer.
                        cancel()
                        questionHandler?.sendEmptyMessage(SHOW_QUESTION)
                    }
                } else {
                    LoganUtils.instance.logDebug(TAG, "start timer delay 0")
                    // A timeStamp of 0 shows the question on the first tick.
                    cancel()
                    questionHandler?.sendEmptyMessage(SHOW_QUESTION)
                }
            }
        }, 0, 30)
    }
}
