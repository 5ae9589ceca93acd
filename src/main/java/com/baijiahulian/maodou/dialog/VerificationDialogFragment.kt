/*
 * A full-screen number-check dialog that shows three distinct digits from 1 to 9 as the characters
 * in numberNames and asks the user to tap the matching numbered buttons in that order. Each tap
 * highlights its button, appends the digit to inputNumbers and runs checkAnswer, which compares
 * the taps so far with targetNumbers position by position. A mismatch shakes the container, clears
 * the taps, draws a new question and restores the button styles. Three correct taps open the
 * parent centre screen through ARouter, post ActiveJumpEvent and dismiss the dialog. A sound plays
 * when the view is created and stops in onPause.
 */
package com.baijiahulian.maodou.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.home.HomeActivity
import com.baijiahulian.maodou.utils.AnimationUtils
import com.baijiahulian.maodou.utils.MediaUtil
import com.valdenix.maodou.poetry.R
import kotlinx.android.synthetic.main.fragment_verification_dialog.*
import org.greenrobot.eventbus.EventBus
import java.util.Random

class VerificationDialogFragment : BaseDialogFragment<BaseViewModel>() {
    companion object {
    }

    /**
     * Kept so configureWindow can animate the inflated root view and clear its animation when it
     * ends.
     */
    private var rootView: View? = null

    /**
     * Each of these buttons must show a single digit as its text, because the click handler parses
     * that text with toInt.
     */
    private val buttonIds = arrayListOf(
        R.id.btn1, R.id.btn2, R.id.btn3,
        R.id.btn4, R.id.btn5, R.id.btn6,
        R.id.btn7, R.id.btn8, R.id.btn9
    )
    /**
     * Maps each digit to the character shown in the question text; targetNumbers values are looked
     * up here.
     */
    private val numberNames = linkedMapOf(
        1 to "壹", 2 to "贰", 3 to "叁", 4 to "肆",
        5 to "伍", 6 to "陆", 7 to "柒", 8 to "捌", 9 to "玖"
    )
    private val targetNumbers = arrayListOf<Int>()
    private val inputNumbers = arrayListOf<Int>()
    private val maxNumbers = 5
    private val timeoutMillis = 2000L
    private var timestamps = LongArray(maxNumbers)
    /**
     * Scales from 120% down to normal size around the view's centre, since pivot type 1 with 0.5f
     * on both axes is relative to the view itself.
     */
    private val scaleAnimation = ScaleAnimation(1.2f, 1f, 1.2f, 1f, 1, 0.5f, 1, 0.5f)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_verification_dialog, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        setupListeners(view)

        createViewModel()
        // launchWhenStarted holds the scale-in animation until the activity is at least started.
        requireActivity().lifecycleScope.launchWhenStarted {
            configureWindow()
        }

        MediaUtil.playMp3("Y16.mp3",1)
    }

    override fun onPause() {
        super.onPause()
        MediaUtil.releasePlayer()
    }


    private fun createViewModel() {
        targetNumbers.clear()
        val random = Random()
        val uniqueNumbers = HashSet<Int>()

        // Generate 3 unique random numbers from 1 to 9
        while (uniqueNumbers.size != 3) {
            // nextInt(9) + 1 yields 1 to 9; the loop keeps drawing because a duplicate does not
            // grow the set, stopping at three distinct values.
            uniqueNumbers.add(random.nextInt(9) + 1)
        }
        // targetNumbers follows the set's iteration order, not the draw order, and that order is
        // both what the question shows and what checkAnswer expects.
        targetNumbers.addAll(uniqueNumbers)
        questionTextView?.apply {
            text = "${numberNames[targetNumbers[0]]}${numberNames[targetNumbers[1]]}${numberNames[targetNumbers[2]]}"
        }
    }

    private fun configureWindow() {
        LoganUtils.instance.logDebug("BaseDialogFragment", "showScaleAnimation is called")
        scaleAnimation.fillAfter = true
        scaleAnimation.duration = 200
        scaleAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                LoganUtils.instance.logDebug("BaseDialogFragment", "onAnimationStart")
            }

            override fun onAnimationEnd(animation: Animation?) {
                LoganUtils.instance.logDebug("BaseDialogFragment", "onAnimationEnd")
                // fillAfter keeps the final scale of 1 until this point, and the finished
                // animation is then detached from the root view.
                rootView?.animation = null
            }

            override fun onAnimationRepeat(animation: Animation?) {
                LoganUtils.instance.logDebug("BaseDialogFragment", "onAnimationRepeat")
            }
        })
        rootView?.startAnimation(scaleAnimation)
    }

    private fun setupListeners(view: View) {
        closeImageBtn?.setOnClickListenerWithEffect {
            dismiss()
        }
        for (number in buttonIds) {
            val buttonView = view.findViewById<TextView>(number)
            buttonView.setOnClickListenerWithoutEffect {
                buttonView.setBackgroundResource(R.drawable.verification_number_selected_bg_new)
                buttonView.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
                // The digit comes from the button's label, so the label and numberNames must agree
                // for an answer to match.
                val buttonValue = buttonView.text.toString().toInt()
                inputNumbers.add(buttonValue)
                checkAnswer()
            }
        }
    }

    private fun checkAnswer() {
        // Check if the input matches the target numbers
        var isCorrect = true
        // Only the taps made so far are checked. With targets [2, 5, 7], taps 2 and 5 pass and
        // wait for more, while taps 2 and 6 fail at index 1.
        for (i in inputNumbers.indices) {
            if (targetNumbers[i] != inputNumbers[i]) {
                isCorrect = false
                break
            }
        }
        if (!isCorrect) {
            // Add shake animation
            AnimationUtils.shake(containerLayout)
            resetButtons()
        } else {
            // A correct prefix shorter than three taps does nothing; the jump happens only once
            // all three taps match.
            if (targetNumbers.size == inputNumbers.size) {
                ARouter.getInstance().build("/rn/base/RNBaseActivity")
                    .withString("entryName", "parentCenter").navigation(requireContext())
                EventBus.getDefault().post(HomeActivity.ActiveJumpEvent())
                dismiss()
            }
        }
    }

    private fun resetButtons() {

        inputNumbers.clear()

        // A fresh question is drawn, so a retry must match new digits rather than the previous
        // ones.
        createViewModel()
        // Reset button styles
        for (number in buttonIds) {
            // Restores the unselected background and text colour set before any tap.
            view?.findViewById<TextView>(number)?.setBackgroundResource(R.drawable.verification_number_bg_new)
            view?.findViewById<TextView>(number)?.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_B04F21))
        }
    }

    override fun isFullScreen() = true
}
