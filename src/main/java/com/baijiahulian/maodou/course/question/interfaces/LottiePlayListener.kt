/*
 * Callback passed to QuestionListener.selectRightPlayLottie and told when the animation ends.
 */
package com.baijiahulian.maodou.course.question.interfaces

interface LottiePlayListener {
    fun onAnimationEnd()
}
