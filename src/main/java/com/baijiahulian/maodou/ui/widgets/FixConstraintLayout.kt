/*
 * ConstraintLayout that catches the IllegalStateException Lottie throws while drawing children
 * when no images folder is set, so that error does not crash drawing. A caller registers a
 * listener first. On that exact error the listener is told the animation ended, the reference is
 * dropped, and the message is printed, sent as an analytics event and written to the Logan log.
 * Any other IllegalStateException is rethrown.
 */
package com.baijiahulian.maodou.ui.widgets

import android.animation.Animator
import android.annotation.TargetApi
import android.content.Context
import android.graphics.Canvas
import android.os.Build
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixtavan.ei.AnalyticsTracker
import com.ixtavan.ei.common.utils.LoganUtils
import java.lang.ref.WeakReference

class FixConstraintLayout : ConstraintLayout {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Held weakly so this view does not keep the listener's owner alive. Cleared after the first
     * notification, so later failures notify nobody.
     */
    private var lottieListener:WeakReference<Animator.AnimatorListener>? = null

    /**
     * lottie 因缺少图片目录而绘制失败时，通知该监听动画结束
     */
    fun setLottieAnimListener(listener: Animator.AnimatorListener){
        lottieListener = WeakReference(listener)
    }

    override fun dispatchDraw(canvas: Canvas?) {
        try {
            super.dispatchDraw(canvas)
        }catch (e:IllegalStateException){
            // Matching on the message text is the only test, so a changed Lottie message would
            // make this branch rethrow instead.
            if(e.message?.contains("You must set an images folder before loading an image.") == true){
                lottieListener?.get()?.onAnimationEnd(null)
                lottieListener?.clear()
                lottieListener = null
                e.printStackTrace()
                reportEmptyFolder(e.message ?: "error")
                LoganUtils.logError("LottieDrawable",e.message ?: "error")
            }else{
                // Every other state error propagates unchanged.
                throw e
            }
        }
    }

    /**
     * A null message arrives here as "error", so the event always carries a source value.
     */
    private fun reportEmptyFolder(source:String) {
        val params = HashMap<String, String>()
        params["source"] = source
        AnalyticsTracker.trackEvent("lottie_folder_empty_exception", AnalyticsTracker.buildParams(params))
    }
}
