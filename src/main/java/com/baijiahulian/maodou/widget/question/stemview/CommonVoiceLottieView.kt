/*
 * Shows a static voice icon that swaps to a looping Lottie animation when playback starts.
 * selectStyle picks one of two asset animations, and loadAnimation loads the chosen one
 * asynchronously. playAnimation plays at once if the composition has arrived. Otherwise it raises
 * pendingPlay, and the load callback replays with the stored finishListener. selectStyle or
 * loadAnimation must run at some point, or a deferred play never happens; cancelAnim drops any
 * deferred play and rewinds to frame 0.
 */
package com.baijiahulian.maodou.widget.question.stemview

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieListener
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.utils.LoganUtils
import com.valdenix.maodou.poetry.R
import kotlinx.android.synthetic.main.common_voice_layout.view.*
import java.util.concurrent.atomic.AtomicBoolean

class CommonVoiceLottieView : ConstraintLayout {

  private val TAG = "CommonVoiceLottieView"

  /**
   * Stays null until the asset load in loadAnimation succeeds; playAnimation checks it to choose
   * between playing now and deferring.
   */
  private var lottieComposition: LottieComposition? = null
  /**
   * Kept so that a play deferred to the load callback reuses the listener from the last
   * playAnimation call.
   */
  private var finishListener: Animator.AnimatorListener? = null

  // Set when playback is requested before the composition has finished loading
  private val pendingPlay = AtomicBoolean(false)

  constructor(context: Context) : super(context)

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

  constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    defStyleRes: Int
  ) : super(context, attrs, defStyleAttr, defStyleRes)

  init {
    // Attaching the layout to this view makes voiceImageView and voiceLottieView available to the
    // other methods.
    LayoutInflater.from(context).inflate(R.layout.common_voice_layout, this, true)
  }

  fun selectStyle(hasBackground: Boolean) {
    LoganUtils.logDebug(TAG, "selectStyle $hasBackground")
    if (hasBackground) {
      loadBackgroundLottie()
    } else {
      loadNoBackgroundLottie()
    }
  }

  /**
   * 带背景图片的语音
   */
  private fun loadBackgroundLottie() {
    LoganUtils.logDebug(TAG, "loadBackgroundLottie")
    loadAnimation("question/voice_has_bg.json", "")
  }

  /**
   * 不带背景图片的语音
   */
  private fun loadNoBackgroundLottie() {
    LoganUtils.logDebug(TAG, "loadNoBackgroundLottie")
    loadAnimation("question/voice_no_bg.json", "")
  }

  fun startToPlay(finishListener: Animator.AnimatorListener?) {
    LoganUtils.logDebug(TAG, "startToPlay")
    // No code here makes the static icon visible again; cancelAnim only rewinds the animation.
    voiceImageView.visibility = View.GONE
    voiceLottieView?.visibility = View.VISIBLE
    playAnimation(finishListener)
  }

  fun playAnimation(finishListener: Animator.AnimatorListener?) {
    this.finishListener = finishListener
    // A non-null listener replaces every listener already on the view, while null leaves the
    // existing ones attached.
    finishListener?.let {
      voiceLottieView?.removeAllAnimatorListeners()
      voiceLottieView?.addAnimatorListener(it)
    }
    // Cancelling first makes a repeated call start over rather than continue.
    stopAnimation()
    if (lottieComposition != null) {
      LoganUtils.logDebug("AbstractQuestionStemView", "play stem lottie finish")
      voiceLottieView.clearAnimation()
      voiceLottieView?.playAnimWithoutSystemScaleValue(voiceLottieView)
    }else {
      // The load callback consumes this flag; if no load was ever started, nothing plays.
      pendingPlay.set(true)
    }
  }

  /**
   * cancelAnim 和 stopAnimation 区别：progress 是否重置成0
   */
  fun cancelAnim() {
    LoganUtils.logDebug(TAG, "canncelAnim")
    // Clearing the flag stops a load that finishes later from starting playback.
    pendingPlay.set(false)
    stopAnimation()
    resetProgress()
  }

  private fun stopAnimation() {
    voiceLottieView?.cancelAnimation()
  }

  private fun resetProgress() {
    LoganUtils.logDebug(TAG, "showVoiceImage")
    voiceLottieView.progress = 0f
  }

  fun loadAnimation(jsonPath: String, imageFolderPath: String) {
    // -1 makes the animation loop until it is cancelled.
    voiceLottieView?.repeatCount = -1
    voiceLottieView?.setImageAssetsFolder(imageFolderPath)
    // Each call starts a new asynchronous load, and its result overwrites any earlier composition.
    LottieCompositionFactory.fromAsset(
      context,
      jsonPath
    ).addListener(object : LottieListener<LottieComposition> {
      override fun onResult(result: LottieComposition) {
        LoganUtils.logDebug("AbstractQuestionStemView", "load stem lottie finish")
        lottieComposition = result
        voiceLottieView?.setComposition(result)
        // getAndSet consumes the request, so one raised flag triggers at most one deferred play.
        if (pendingPlay.getAndSet(false)){
          playAnimation(finishListener)
        }
      }
    })
  }

  fun setVoiceClickListener(onClickListener: OnClickListener?) {
    // Null is ignored, so any listener already set on the animation view stays in place.
    onClickListener?.let {
      voiceLottieView?.setOnClickListenerWithoutEffect(it)
    }
  }

  companion object {

  }
}
