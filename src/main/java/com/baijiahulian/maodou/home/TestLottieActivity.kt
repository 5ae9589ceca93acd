/*
 * Plays a 300dp Lottie fireworks animation in a full-screen ConstraintLayout each time the
 * activity resumes. While it plays, sampled method tracing writes to a file at the root of
 * external storage. onResume clears the layout and adds a fresh animation view, then starts
 * playback and tracing. Last it attaches AnimationLogListener, which logs every animation phase
 * under a fixed tag and stops tracing when the animation ends or is cancelled.
 */
package com.baijiahulian.maodou.home

import android.animation.Animator
import android.app.Activity
import android.os.Bundle
import android.os.Debug
import android.os.Environment
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.common.utils.dpToPx

class TestLottieActivity : Activity() {

    /**
     * onAnimationEnd and onAnimationCancel also stop the method trace started in onResume.
     */
    class AnimationLogListener : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator) {
            LoganUtils.logDebug("QChoiceHasBoardView","礼花 onAnimationRepeat")
        }

        override fun onAnimationEnd(animation: Animator) {
            LoganUtils.logDebug("QChoiceHasBoardView","礼花 onAnimationEnd")
            Debug.stopMethodTracing()
        }

        override fun onAnimationCancel(animation: Animator) {
            LoganUtils.logDebug("QChoiceHasBoardView","礼花 onAnimationCancel")
            Debug.stopMethodTracing()
        }

        override fun onAnimationStart(animation: Animator) {
            LoganUtils.logDebug("QChoiceHasBoardView","礼花 onAnimationStart")
        }
    }

    /**
     * Created in onCreate and emptied and refilled on every onResume.
     */
    private var rootLayout: ConstraintLayout? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rootLayout = ConstraintLayout(this)
        rootLayout?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setContentView(rootLayout)
    }

    override fun onResume() {
        super.onResume()
        // The previous view is replaced by a new one and a new trace started on every resume.
        val animView = LottieAnimationView(this)
        rootLayout?.removeAllViews()
        rootLayout?.addView(animView)

        // This cast works only after addView. The ConstraintLayout then gives the child default
        // ConstraintLayout.LayoutParams; before addView the params would be null and the cast
        // would throw.
        val layoutParams = animView.layoutParams as ConstraintLayout.LayoutParams
        // Both sides are set to 300dp, converted to pixels.
        layoutParams.width = 300f.dpToPx()
        layoutParams.height = 300f.dpToPx()
        animView.layoutParams = layoutParams

        // The image folder and the animation JSON are both paths relative to the app's assets.
        // Images the animation refers to are looked up in this folder.
        animView.setImageAssetsFolder("v3/choice/fireworks/images")
        animView.setAnimation("v3/choice/fireworks/effect_success.json")
        // A repeat count of 0 plays the animation once. onAnimationEnd then fires a single time
        // and ends the trace.
        animView.repeatCount = 0
        animView.playAnimWithoutSystemScaleValue(animView)

        // Sampled method tracing runs until the listener sees the animation end or cancel.
        Debug.startMethodTracingSampling(Environment.getExternalStorageDirectory().absolutePath + "/empty.trace", 8 * 1024 * 1024, 1000)
        // This leaves exactly one logging listener on the view.
        animView.removeAllAnimatorListeners()
        animView.addAnimatorListener(AnimationLogListener())
    }

}
