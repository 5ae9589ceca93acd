/*
 * Shows a short countdown whenever the view is made visible. A 5000 ms CountDownTimer ticks each
 * second, and the remaining time is rounded to whole seconds and mapped to a background drawable.
 * The view hides itself when 2 seconds remain, and while it is still visible after a tick it plays
 * the shared AnimationUtils animation.
 */
package com.baijiahulian.maodou.view

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatImageView

import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.utils.AnimationUtils
import com.valdenix.maodou.poetry.R

import kotlin.math.roundToInt

class CountDownImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val totalMillis = 5000L
    private val intervalMillis = 1000L

    private fun startCountDown() {
        object : CountDownTimer(totalMillis, intervalMillis) {
            override fun onTick(millisUntilFinished: Long) {
                LoganUtils.instance.logDebug("CountDownImageView", "onTick: $millisUntilFinished")
                // Rounding absorbs timer jitter: 3996 ms becomes 4. The tick near 1000 ms matches
                // no branch and, since the view is hidden by then, plays nothing.
                val timeNumber = (millisUntilFinished.toDouble() / 1000).roundToInt()
                when (timeNumber) {
                    5 -> {
                        setBackgroundResource(R.drawable.count_down_3)
                    }
                    4 -> {
                        setBackgroundResource(R.drawable.count_down_2)
                    }
                    3 -> {
                        setBackgroundResource(R.drawable.count_down_1)
                    }
                    2 -> {
                        visibility = View.GONE
                    }
                }

                // 倒计时过程中不隐藏时，就需要添加这个动画
                if (visibility != View.GONE) {
                    AnimationUtils.playAnimation(this@CountDownImageView)
                }
            }

            override fun onFinish() {
                LoganUtils.instance.logDebug("CountDownImageView", "onFinish: ")
                cancel()
            }
        }.start()
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // Only VISIBLE restarts the countdown, so the GONE set inside onTick doesn't loop. Each
        // VISIBLE call starts a new timer.
        if (visibility == VISIBLE) {
            startCountDown()
        }
    }
}
