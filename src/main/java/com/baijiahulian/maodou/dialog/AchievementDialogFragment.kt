/*
 * Shows a full-screen, dimmed dialog that plays a two-stage Lottie celebration for an achievement
 * level taken from the arguments. onViewCreated subscribes to the view model's achievement report,
 * picks a pair of animation folders from the level and plays the intro once. When the intro ends,
 * a looping animation starts, both buttons fade in and the intro fades out. The look button
 * notifies the optional listener, opens the card screen and dismisses the dialog; the close button
 * only dismisses it. Sounds go through MediaUtil, whose player is released when the fragment
 * pauses.
 */
package com.baijiahulian.maodou.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieCompositionFactory
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.ViewModelFactory
import com.baijiahulian.maodou.viewmodel.CardViewModel
import com.valdenix.maodou.poetry.R
import kotlinx.android.synthetic.main.fragment_achievement_dialog.*

class AchievementDialogFragment : BaseDialogFragment<CardViewModel>() {
    override fun isFullScreen(): Boolean {
        return true
    }

    // The base class builds the CardViewModel through this factory.
    override fun getViewModelFactory(): ViewModelProvider.Factory? {
        return ViewModelFactory.createCardViewModelFactory()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_achievement_dialog, container, false)
    }

    // Callback fired just before navigating to the card screen from the look button.
    interface AchievementDismissListener {
        fun onDismissed()
    }

    // Null means no one is told when the look button is tapped.
    private var listener: AchievementDismissListener? = null

    // Dims whatever lies behind the dialog to 70 percent; applying it in onStart means the dialog
    // window already exists.
    override fun onStart() {
        super.onStart()
        dialog?.window?.attributes = dialog?.window?.attributes?.apply {
            dimAmount = 0.7f
        }
        dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A transparent window background lets only the layout's own content show over the dim.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The report subscription is set up first, before the animations start.
        createViewModel()
        configureWindow()
        setupClickListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Stops any sound started by playLottieAnim when the dialog leaves the foreground.
    override fun onPause() {
        super.onPause()
        MediaUtil.releasePlayer()
    }

    private fun createViewModel() {
        // Results go to the logging consumer and errors to the stack-trace consumer; the
        // subscription is added to disposables.
        mViewModel.achievementReport.ioToMain().subscribe(AchievementReportConsumer, AchievementErrorConsumer)
                .addTo(disposables)
    }

    private fun setupClickListeners() {
        achieveLookBtn.setOnClickListenerWithEffect {
            // Listener runs before navigation and dismissal.
            if (listener != null) listener?.onDismissed()
            // Opens the card screen by its ARouter path, using the hosting activity as context.
            ARouter.getInstance().build("/card/CardActivity").navigation(requireActivity())
            dismiss()
        }
        achieveLookCloseBtn.setOnClickListenerWithEffect {
            dismiss()
        }
    }

    private fun configureWindow() {
        // A missing argument or missing arguments bundle falls back to level 0.
        val achievementValue = arguments?.getInt("achievement_value") ?: 0

        val lyName: String
        val lyNameEnd: String
        // Maps levels 0 to 4 to folders "/1" to "/5", each with "-1" for the intro and "-2" for
        // the loop. For example, 2 gives "/3-1" and "/3-2", while a negative value or one of 5 or
        // more gives "/6-1" and "/6-2".
        when (achievementValue) {
            0 -> {
                lyName = "/1-1"
                lyNameEnd = "/1-2"
            }
            1 -> {
                lyName = "/2-1"
                lyNameEnd = "/2-2"
            }
            2 -> {
                lyName = "/3-1"
                lyNameEnd = "/3-2"
            }
            3 -> {
                lyName = "/4-1"
                lyNameEnd = "/4-2"
            }
            4 -> {
                lyName = "/5-1"
                lyNameEnd = "/5-2"
            }
            else -> {
                lyName = "/6-1"
                lyNameEnd = "/6-2"
            }
        }

        // Any exception from asset loading or playback is only printed, so the dialog stays open
        // without the animation.
        try {
            playLottieAnim(lyName, lyNameEnd)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    // Plays the intro from lyName once, then chains the looping lyNameEnd animation from an end
    // listener. For lyName "/3-1", images come from "card/achievement/3-1/images" and the JSON
    // from "card/achievement/3-1/3-1.json".
    private fun playLottieAnim(lyName: String, lyNameEnd: String) {
        // Upgrade sound starts together with the intro.
        MediaUtil.playMp3("achieve_upgrade.mp3", 1)
        if (requireView().findViewById<LottieAnimationView>(R.id.achieveLookLottie).visibility != View.VISIBLE) {
            requireView().findViewById<LottieAnimationView>(R.id.achieveLookLottie).visibility = View.VISIBLE
        }
        var imageAssetsFolderName = "card/achievement${lyName}/images"
        LoganUtils.instance.logDebug("AchievementDialogFragment", "playLottieAnim imageAssetsFolderName : $imageAssetsFolderName")
        var assetName = "card/achievement${lyName}${lyName}.json"
        LoganUtils.instance.logDebug("AchievementDialogFragment", "playLottieAnim assetName : $assetName")
        requireView().findViewById<LottieAnimationView>(R.id.achieveLookLottie).imageAssetsFolder = imageAssetsFolderName
        // A repeat count of 0 plays the intro a single time, so onAnimationEnd fires.
        requireView().findViewById<LottieAnimationView>(R.id.achieveLookLottie).repeatCount = 0
        requireView().findViewById<LottieAnimationView>(R.id.achieveLookLottie).setAnimation(assetName)
        requireView().findViewById<LottieAnimationView>(R.id.achieveLookLottie)
                .playAnimWithoutSystemScaleValue(requireView().findViewById(R.id.achieveLookLottie))
        // The variables are reused for the loop assets; the end listener captures these later
        // values.
        imageAssetsFolderName = "card/achievement${lyNameEnd}/images"
        LoganUtils.instance.logDebug("AchievementDialogFragment", "playLottieAnim imageAssetsFolderName : $imageAssetsFolderName")
        assetName = "card/achievement${lyNameEnd}${lyNameEnd}.json"
        // The loop composition is loaded synchronously on the calling thread; its value is null if
        // loading failed.
        val l = LottieCompositionFactory.fromAssetSync(requireActivity(), assetName)
        val composition = l.value
        // Everything after the intro is driven from its end callback.
        requireView().findViewById<LottieAnimationView>(R.id.achieveLookLottie).addAnimatorListener(object: AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Removing the listener first keeps this block from running again if the intro
                // view is replayed.
                requireView().findViewById<LottieAnimationView>(R.id.achieveLookLottie).removeAnimatorListener(this)
                MediaUtil.playMp3("tone_achievement_upgrade.mp3", 1)
                // The looping animation only starts when its composition could be loaded
                if (composition != null) {
                    requireView().findViewById<LottieAnimationView>(R.id.achieveLookLoopLottie).apply {
                        imageAssetsFolder = imageAssetsFolderName
                        // A repeat count of -1 makes the loop repeat without end.
                        repeatCount = -1
                        setComposition(composition)
                    }
                    requireView().findViewById<LottieAnimationView>(R.id.achieveLookLoopLottie)
                            .playAnimWithoutSystemScaleValue(requireView().findViewById(R.id.achieveLookLoopLottie))
                }
                // Buttons are made visible before the fade-in, so they appear from alpha 0.
                if (requireView().findViewById<ImageView>(R.id.achieveLookBtn).visibility != View.VISIBLE) {
                    requireView().findViewById<ImageView>(R.id.achieveLookBtn).visibility = View.VISIBLE
                }
                if (requireView().findViewById<View>(R.id.achieveLookCloseBtn).visibility != View.VISIBLE) {
                    requireView().findViewById<View>(R.id.achieveLookCloseBtn).visibility = View.VISIBLE
                }
                // Both buttons fade in over 1.5 seconds while the intro fades out over 2 seconds,
                // so the loop view shows through.
                ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(R.id.achieveLookBtn), "alpha", 0f, 1f)
                        .apply {
                            duration = 1500
                            start()
                        }
                ObjectAnimator.ofFloat(requireView().findViewById<View>(R.id.achieveLookCloseBtn), "alpha", 0f, 1f)
                        .apply {
                            duration = 1500
                            start()
                        }
                ObjectAnimator.ofFloat(requireView().findViewById<LottieAnimationView>(R.id.achieveLookLottie), "alpha", 1f, 0f)
                        .apply {
                            duration = 2000
                            start()
                        }
            }

        })
    }

    companion object
}
