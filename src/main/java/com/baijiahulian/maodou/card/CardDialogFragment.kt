/*
 * Shows a poem card in a full-screen dimmed dialog, plays an intro sound and Lottie or pulse
 * animation, and on tap moves the card into a wallet before dismissing itself. onViewCreated reads
 * the arguments first, then wires the click handlers, then picks an intro; every later step
 * branches on the cardFrom and cardType fields this sets. A tap on a type 1 card goes straight to
 * the wallet; a type 2 card runs shake, then flip, then wallet. The wallet step runs the slide-out
 * chain, which ends in dismiss. Each animation or sound callback checks isActivityRunning first,
 * because it can fire after the host activity has begun finishing.
 */
package com.baijiahulian.maodou.card

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.SoundPool
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.core.view.isVisible
import com.airbnb.lottie.LottieDrawable
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.base.BaseActivity
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.common.mvvm.DialogClickListener
import com.ixtavan.ei.common.utils.ClickTracker
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.common_log.EventTracker
import com.baijiahulian.maodou.data.vo.PoemCard
import com.baijiahulian.maodou.utils.MediaUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.valdenix.maodou.poetry.R
import kotlinx.android.synthetic.main.activity_card_dialog.*
import me.jessyan.autosize.AutoSizeCompat
import me.jessyan.autosize.internal.CustomAdapt
import me.jessyan.autosize.utils.AutoSizeUtils
import me.jessyan.autosize.utils.ScreenUtils

/**
 * This path must match the one built in Launcher.launch, or navigation will not resolve to this
 * fragment.
 */
@Route(
    path = "/card/CardDialogFragment"
)
class CardDialogFragment : BaseDialogFragment<BaseViewModel>(), CustomAdapt {

    /**
     * Holds the type of the last card in the list, because the forEach in createViewModel
     * overwrites it for each card; it stays 0 for an empty or absent list. resetCardState branches
     * on it.
     */
    private var cardType = 0

    /**
     * After createViewModel this is never -1, since a missing key or missing arguments both yield
     * 0. 1 and 4 make the dialog non-cancelable, and 3 switches to close-button mode.
     */
    private var cardFrom = -1

    private var poemCards: ArrayList<PoemCard>? = arrayListOf()

    /**
     * Kept so that a card tap and onDestroyView can cancel the infinitely repeating pulse.
     */
    private var pulseAnimator: AnimatorSet? = null //脉动动画

    /**
     * Becomes true only when the flip animation ends, so the type 2 shake is not started again
     * after that.
     */
    private var animationDone = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // AutoSize density is applied before super.onCreate so views later inflated by this
        // fragment use the adapted density; the call is made only on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            AutoSizeCompat.autoConvertDensityOfGlobal(this.resources)
        }
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_card_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The arguments must be read before the next two calls, since both branch on cardFrom and
        // cardType.
        createViewModel()
        configureWindow()
        playCardSequence()
        (EventTracker.trackEvent("second_course_finish_popup", "pop_up_poetry_card"))
    }

    override fun onStart() {
        super.onStart()
        // dialog!! throws if no dialog exists yet; otherwise the window is dimmed to 70% behind
        // the content.
        val attributes = dialog!!.window?.attributes
        attributes?.dimAmount = 0.7f
        dialog?.window?.setAttributes(attributes)
        dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }


    private fun createViewModel() {
        cardFrom = arguments?.getInt("card_from", 0) ?: 0
        poemCards = arguments?.getParcelableArrayList("card_poem_list")
        // Example: card types [2, 1] leave cardType at 1.
        poemCards?.forEach {
            cardType = it.cardType
        }
        if (cardFrom == 1 || cardFrom ==
            4
        ) {
            isCancelable = false
        }
    }

    private fun configureWindow() {
        // In mode 3 the card gets no tap handler, so only the close button ends the dialog.
        if (cardFrom != 3) {
            cardImg.setOnClickListenerWithoutEffect {
                (EventTracker.trackEvent("second_course_finish_popup", "click_the_poetry_card"))
                // Disabling the card right away stops a second tap from restarting the sequence
                // mid-animation.
                cardImg.isEnabled = false
                resetCardState()
            }
            // Clicks on the root layout are consumed with no action.
            rootLayout.setOnClickListenerWithoutEffect {
                //空处理
            }
        } else {
            cardClose.isVisible = true
            cardClose.setOnClickListenerWithoutEffect {
                dismiss()
            }
        }
    }

    private fun playCardSequence() {
        // The slot comes from cardFrom and cardType together; any slot other than 1 to 6 dismisses
        // the dialog at once.
        when (getAchieveSlot(cardFrom, cardType)) {
            1 -> {
                playLastCard()
            }
            2 -> {
                playLastCard()
                MediaUtil.playMp3("look_not_active_card.mp3", 1)

                playBackgroundLottie("/3-2", true)
            }
            3 -> {
                playLastCard()
                playBackgroundLottie("/3-2", true)
            }
            4 -> {
                MediaUtil.playMp3("getcard.mp3", 1)

                playLastCard()
                startPulseAnimation()
            }
            5, 6 -> {
                MediaUtil.playMp3("getnoactivecard.mp3", 1)

                // Slots 5 and 6 show the first type 1 card; if the list has none, no image loads
                // and no pulse starts.
                findCardByType(1)?.let { card ->
                    loadCardImage(card.cardUrl)
                    startPulseAnimation()
                }
            }
            else -> dismiss()
        }
    }


    // 状态管理
    private fun resetCardState() {
        // Stops the pulse so its scale changes do not fight the shake or wallet animations.
        pulseAnimator?.cancel()
        when (cardType) {
            1 -> {
                // Type 1 skips the shake and flip: audio is released, the Lottie layers are
                // hidden, and the wallet step starts.
                MediaUtil.releasePlayer()

                cardLottieViewBackground.isVisible = false
                cardLottieViewFront2.isVisible = false
                cardLottieViewFront.isVisible = false
                showCardWallet()
            }
            2 -> {
                // Type 2 blocks further clicks until the flip's end handler makes the card
                // clickable again.
                cardImg.isClickable = false
                if (!animationDone) {
                    playShakeAnimation()
                }

            }
        }
    }

    /**
     * Swaps in the first type 2 card's image and plays the front Lottie once; with type "/1-1" the
     * assets come from card/active/1-1/images and card/active/1-1/1-1.json. The sound is played
     * from the load-complete callback, so it starts only once loading has finished.
     */
    private fun playCardFlipAnimation() {
        if (!isActivityRunning()) return
        var card = findCardByType(2)
        card?.let {
            loadCardImage(it.cardUrl)
        }

        playFrontLottie("/1-1", false, object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                if (!isActivityRunning()) return
                ClickTracker.getInstance().load(
                    R.raw.active_card2,
                    SoundPool.OnLoadCompleteListener { soundPool, sampleId, status ->
                        soundPool.setOnLoadCompleteListener(null)
                        ClickTracker.getInstance().play()
                    }, requireActivity()
                )
            }

            override fun onAnimationEnd(animation: Animator) {
                if(!isActivityRunning()) return
                cardImg.isEnabled = true
                // The front Lottie view keeps its listeners between plays, so this one removes
                // itself so it does not fire for later animations.
                animation.removeListener(this)
                // The background loop starts again even though the line below hides that view.
                playBackgroundLottie("/3-2", true)


                animationDone = true
                cardImg.isClickable = true

                cardLottieViewFront.isVisible = false
                cardLottieViewBackground.isVisible = false
                cardLottieViewFront2.isVisible = false
                cardLottieViewFront.isVisible = false
                showCardWallet()
            }
        })
    }

    private fun playLastCard() {
        loadCardImage("cardUrl")
        if (poemCards?.isNotEmpty() == true) {
            // Only the last card in the list is shown by this path.
            val cardUrl = poemCards?.get(poemCards!!.size - 1)?.cardUrl
            LoganUtils.logDebug(
                "CardDialogActivity",
                "playWithFrom cardUrl: ${cardUrl}   from  $cardFrom"
            )
            loadCardImage(cardUrl)
        }
    }


    /**
     * Returns the first card with the given type, or null when none matches or the list is null.
     */
    private fun findCardByType(type: Int): PoemCard? =
        poemCards?.firstOrNull { it.cardType == type }

    override fun onPause() {
        super.onPause()
        // Releasing the player here stops audio once the dialog is no longer in the foreground.
        MediaUtil.releasePlayer()
    }

    // 加载卡片图片
    private fun loadCardImage(cardUrl: String?) {
        // R.drawable.badge_item_bg is shown while loading. A failed load dismisses the whole
        // dialog, not just the image.
        if (!isActivityRunning()) return
        val options = RequestOptions.placeholderOf(R.drawable.badge_item_bg)
        Glide.with(requireActivity()).asBitmap().apply(options)
            .load(cardUrl).into(object : CustomViewTarget<ImageView, Bitmap>(cardImg) {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    if (!isActivityRunning()) return
                    cardImg.setImageBitmap(resource)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    if (!isActivityRunning()) return
                    dismiss()
                }

                // Doing nothing on clear leaves the last bitmap in place.
                override fun onResourceCleared(placeholder: Drawable?) {}
            })

    }

    private fun playBackgroundLottie(
        type: String,
        isLoop: Boolean
    ) {

        // Example: type "/3-2" reads images from card/active/3-2/images and the animation from
        // card/active/3-2/3-2.json.
        cardLottieViewBackground.imageAssetsFolder = "card/active${type}/images"
        cardLottieViewBackground.repeatCount = if (isLoop) LottieDrawable.INFINITE else 0
        cardLottieViewBackground?.isVisible = true
        cardLottieViewBackground?.setAnimation("card/active${type}${type}.json")
        cardLottieViewBackground?.playAnimWithoutSystemScaleValue(cardLottieViewBackground)
        // Each call adds a fresh listener that detaches itself when the animation ends.
        cardLottieViewBackground?.addAnimatorListener(RemoveSelfAnimatorListener())
    }

    /**
     * Unlike the background version, the caller supplies the listener, so the caller must remove
     * it; playCardFlipAnimation does this in onAnimationEnd.
     */
    private fun playFrontLottie(
        type: String,
        isLoop: Boolean, listener: AnimatorListenerAdapter
    ) {

        cardLottieViewFront.imageAssetsFolder = "card/active${type}/images"
        cardLottieViewFront.repeatCount = if (isLoop) LottieDrawable.INFINITE else 0
        cardLottieViewFront.isVisible = true
        cardLottieViewFront.setAnimation("card/active${type}${type}.json")
        cardLottieViewFront.playAnimWithoutSystemScaleValue(cardLottieViewFront)
        cardLottieViewFront.addAnimatorListener(listener)
    }

    /**
     * The animations are chained by end listeners: scale X for 100 ms, then horizontal shake, then
     * scale Y for 100 ms, then the flip. The whole shake takes about 500 ms.
     */
    private fun playShakeAnimation() {
        if (!isActivityRunning()) return

        // X轴缩放动画
        val animScaleX = ObjectAnimator.ofFloat(
            cardImg, View.SCALE_X, 1f, 0.9f
        ).apply {
            duration = 100
        }

        // Y轴缩放动画
        val animScaleY = ObjectAnimator.ofFloat(
            cardImg, View.SCALE_Y, 0.9f, 1f
        ).apply {
            duration = 100
        }

        // 平移动画
        val animTranslationX = ObjectAnimator.ofFloat(
            cardImg, View.TRANSLATION_X, 15f, -15f
        ).apply {
            // A repeat count of 5 gives 6 passes of 50 ms, so the shake lasts 300 ms.
            repeatCount = 5
            duration = 50
        }

        // 动画链
        animTranslationX.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                if (!isActivityRunning()) return
                animScaleY.start()
            }
        })

        animScaleX.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                if (!isActivityRunning()) return
                animTranslationX.start()
            }
        })

        animScaleY.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                if (!isActivityRunning()) return
                playCardFlipAnimation()
            }
        })

        animScaleX.start()
    }

    /**
     * The wallet rises from 84 dp below its layout position to 0 over one second; when it lands,
     * the card's fly-in chain starts.
     */
    private fun showCardWallet() {
        if (!isActivityRunning()) return
        cardWallet.isVisible = true
        val animator = ObjectAnimator.ofFloat(
            cardWallet, View.TRANSLATION_Y,
            AutoSizeUtils.dp2px(requireActivity(), 84f).toFloat(), 0f
        ).apply {
            duration = 1000
        }
        animator.addListener(object : AnimatorListenerAdapter() {

            override fun onAnimationStart(animation: Animator) {
                if (!isActivityRunning()) return
                // This flag makes sure the sound plays at most once, even if the load-complete
                // callback runs more than once.
                var isReleased = false
                ClickTracker.getInstance().load(
                    R.raw.card_pack_up,
                    SoundPool.OnLoadCompleteListener { soundPool, sampleId, status ->
                        soundPool.setOnLoadCompleteListener(null)
                        if (!isReleased) {
                            isReleased = true
                            ClickTracker.getInstance().play()
                        }
                    }, requireActivity()
                )
            }

            override fun onAnimationEnd(animation: Animator) {
                if (!isActivityRunning()) return
                dismissWithSlideAnimation()
            }
        })
        animator.start()
    }

    /**
     * The card's center lands 70 dp (84 − 14) above the screen bottom and 54 dp from the left edge
     * while it shrinks and spins. It then drops 42 dp and fades, and finally card and wallet move
     * down together before dismiss. Example at density 1 with screen height 800, top 200, height
     * 300: cardImgBottom 600, finalTranslateY 600 − 150 − 84 + 14 = 380, so the center moves from
     * 350 to 730, and translationY_A is 422.
     */
    private fun dismissWithSlideAnimation() {
        if (!isActivityRunning()) return
        // 获取屏幕高度
        val screenHeight = ScreenUtils.getScreenSize(requireActivity())[1]
        // 获取view距离底部的距离
        val cardImgBottom = screenHeight - cardImg.top

        // 计算translationY的目标值
        val finalTranslateY =
            (cardImgBottom - cardImg.height / 2 - AutoSizeUtils.dp2px(requireActivity(), 84f) + AutoSizeUtils.dp2px(
                requireActivity(),
                14f
            )).toFloat()


        // 在目标值基础上再下移42dp
        val translationY_A = finalTranslateY + AutoSizeUtils.dp2px(requireActivity(), 42f)

        // Example: left 100 and width 200 give −(100 + 100 − 54) = −146, so the center moves from
        // x 200 to x 54.
        val valueAnimator =
            ObjectAnimator.ofFloat(cardImg, View.TRANSLATION_X, 0f, (-(cardImg.left + cardImg.width/2 - AutoSizeUtils.dp2px(requireActivity(), 54f)).toFloat()))
        // 平移、缩放0.117倍并旋转5圈
        val animatorX =
            ObjectAnimator.ofFloat(cardImg, View.TRANSLATION_Y, 0f, finalTranslateY)

        // Both axes shrink to 0.117 about the view's pivot, which by default is its center, so the
        // center targets above still hold.
        val animatorY = ObjectAnimator.ofFloat(cardImg, View.SCALE_X, 1f, 0.117f)

        val animatorZ = ObjectAnimator.ofFloat(cardImg, View.SCALE_Y, 1f, 0.117f)

        // Going from 1800 to 0 degrees makes five full turns and leaves the card upright.
        val animatorR = ObjectAnimator.ofFloat(cardImg, View.ROTATION, 360f * 5, 0f)

        val animatorSet = AnimatorSet().apply {
            // A duration set on an AnimatorSet overrides its children's, so all five parts run for
            // 1200 ms.
            duration = 1200  //动画时间
            playTogether(valueAnimator, animatorX, animatorY, animatorZ, animatorR)
        }

        //继续下移并淡出
        val animatorB =
            ObjectAnimator.ofFloat(cardImg, View.TRANSLATION_Y, finalTranslateY, translationY_A)
        val animatorI = ObjectAnimator.ofFloat(cardImg, View.ALPHA, 1f, 0f).apply {
            duration = 500
        }

        // The drop runs 800 ms while the fade ends after 500 ms, so the card is invisible for the
        // last 300 ms of the drop.
        animatorB.duration = 800
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                if (!isActivityRunning()) return
                // Disabled so that taps during the final stages do nothing.
                cardImg.isEnabled = false
                animatorB.start()
                animatorI.start()
            }
        })
        animatorSet.start()
        //卡片飞入卡包的动画
        val translateCardToWallet =
            ObjectAnimator.ofFloat(
                cardImg,
                View.TRANSLATION_Y,
                translationY_A,
                translationY_A * 3f
            )

        //卡包下移
        val walletTranslate =
            ObjectAnimator.ofFloat(cardWallet, View.TRANSLATION_Y, 0f, translationY_A * 3f)

        val animatorSet2 = AnimatorSet().apply {
            duration = 800  //动画时间
            playTogether(translateCardToWallet, walletTranslate)
        }
        // Chaining from animatorB, not from the fade, keeps the wallet move after the full 800 ms
        // drop.
        animatorB.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                if (!isActivityRunning()) return
                animatorSet2.start()
            }
        })

        animatorSet2.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                if (!isActivityRunning()) return
                // Dismiss runs only after the last animation ends, so the dialog stays on screen
                // for the whole chain.
                dismiss()
            }
        })
    }

    /**
     * requireActivity throws IllegalStateException when the fragment is detached; that case counts
     * as not running, as does a finishing activity.
     */
    private fun isActivityRunning(): Boolean {
        return try {
            !requireActivity().isFinishing
        } catch (e: IllegalStateException) {
            false
        }
    }

    /**
     * Each cycle scales the card 1 → 0.95 → 1 over 1500 ms and repeats until it is cancelled by a
     * tap or by onDestroyView.
     */
    private fun startPulseAnimation() {
        // 创建缩放动画（1-0.95倍周期变化）
        val scaleX = ObjectAnimator.ofFloat(cardImg, View.SCALE_X, 1f, 0.95f, 1f).apply {
            repeatMode = ObjectAnimator.RESTART
        }
        val scaleY = ObjectAnimator.ofFloat(cardImg, View.SCALE_Y, 1f, 0.95f, 1f).apply {
            repeatMode = ObjectAnimator.RESTART
        }
        scaleX.repeatCount = ObjectAnimator.INFINITE
        scaleY.repeatCount = ObjectAnimator.INFINITE
        pulseAnimator = AnimatorSet().apply {
            // The set's duration overrides the children's, so each 1 → 0.95 → 1 cycle takes 1500
            // ms.
            duration = 1500 // 完整周期
            playTogether(scaleX, scaleY)
            start()
        }
    }

    /**
     * The AutoSize settings below lay this dialog out full screen against a 375 dp design size
     * measured on height, since isBaseOnWidth returns false.
     */
    override fun isFullScreen(): Boolean {
        return true
    }

    override fun getSizeInDp(): Float {
        return 375f
    }

    override fun isBaseOnWidth(): Boolean {
        return false
    }

    override fun onDestroyView() {
        // The infinite pulse is cancelled before the view goes away, so it does not keep running
        // against the released cardImg.
        pulseAnimator?.cancel()
        pulseAnimator = null
        super.onDestroyView()
    }


    /**
     * Removes itself on end, so the listener is not kept for later plays.
     */
    private class RemoveSelfAnimatorListener : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            animation.removeListener(this)
        }
    }

    /**
     * Builds the fragment through the router with the card_from and card_poem_list arguments that
     * createViewModel reads, then attaches the result listener.
     */
    companion object Launcher {
        fun launch(
            poemCardInfo: List<PoemCard>,
            cardFrom: Int,
            activity: BaseActivity,
            listener: DialogClickListener?,
            skipShow: Boolean
        ) {
            // The list is copied into an ArrayList because withParcelableArrayList takes an
            // ArrayList.
            val list = arrayListOf<PoemCard>()
            list.addAll(poemCardInfo)
            val dialogFragment = ARouter.getInstance()
                .build("/card/CardDialogFragment")
                .withInt("card_from", cardFrom)
                .withParcelableArrayList("card_poem_list", list)
                .navigation(activity) as BaseDialogFragment<*>
            dialogFragment.setDialogResultListener(listener)
            // Showing after the manager has saved its state would throw, so in that case, and when
            // skipShow is set, the fragment is built and given its listener but never shown.
            if (!skipShow && !activity.supportFragmentManager.isStateSaved) {
                dialogFragment.show(activity.supportFragmentManager,"")
            }
        }
    }
}
