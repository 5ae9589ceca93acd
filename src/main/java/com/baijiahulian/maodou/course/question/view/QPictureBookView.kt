/*
 * A web-based picture-book question that offers no tips and, once shown, plays a plain enter
 * animation on questionView. initWebView and preload only call through to the parent. The URL
 * overrides return empty strings. transferAnim skips the animation when needToPlayEnterAnim says
 * no. Otherwise it plays AnimationUtils' enter or exit animation, depending on the show flag.
 */
package com.baijiahulian.maodou.course.question.view

import android.content.Context
import android.util.AttributeSet
import com.baijiahulian.maodou.utils.AnimationListener
import com.baijiahulian.maodou.utils.AnimationUtils

/**
 *
 * 备注：绘本题型
 */
class QPictureBookView : BaseWebQuestionView {


    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes)

    override fun initWebView() {
        super.initWebView()
    }


    override fun showQuestion() {
        super.showQuestion()
        if (!verifyActivity()) {
            return
        }
        // Called with a null listener, so nothing here waits for the enter animation to finish.
        transferAnim(true, null)
    }

    override fun preload() {
        super.preload()
    }

    override fun needTips(): Boolean {
        return false
    }

    override fun getUrl(): String {
        return ""
    }

    override fun getIndexUrl(): String {
        return ""
    }

    override fun getLoadBaseUrl(): String {
        return ""
    }

    override fun transferAnim(show: Boolean, animationListener: AnimationListener?) {
        // When an enter animation is not needed, the listener is told at once that the animation
        // has ended.
        if (show && !needToPlayEnterAnim()) {
            animationListener?.onAnimEnd()
            return
        }
        if (show) {
            // If questionView is null, neither animation runs and the listener is never called.
            questionView?.let { AnimationUtils.playEnterAnim(it, animationListener) }
        } else {
            questionView?.let { AnimationUtils.playExitAnim(it, animationListener) }
        }
    }

}
