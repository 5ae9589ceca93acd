/*
 * Shows the poem card collection screen with achievement progress. The first resume shows a
 * loading overlay, builds a five-column card grid and a looping wave animation, and requests
 * achievement info from the view model; only after that does it bind clicks. A successful response
 * fills the badge image, progress bar and text, flattens the card groups into the adapter, starts
 * a two-stage background Lottie pair and scrolls to the current poem. Network-type failures show
 * the state layout's network error page, and onRetryClick repeats the request. Background music is
 * switched on at every resume and off at every pause, and the player is released on pause.
 */
package com.baijiahulian.maodou.card

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieDrawable
import com.airbnb.lottie.LottieListener
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.AnalyticsTracker
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.MvvmActivity
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.data.vo.PoemCard
import com.baijiahulian.maodou.home.HomeSpareOne
import com.baijiahulian.maodou.ui.callback.OnItemClickListener
import com.baijiahulian.maodou.ui.widgets.FontTextView
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.PoemScoreStore
import com.baijiahulian.maodou.utils.ViewModelFactory
import com.baijiahulian.maodou.viewmodel.CardViewModel
import com.valdenix.maodou.poetry.R
import io.reactivex.functions.Consumer
import me.jessyan.autosize.internal.CustomAdapt
import me.jessyan.autosize.utils.AutoSizeUtils
import org.greenrobot.eventbus.EventBus
import retrofit2.HttpException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class CardActivity : MvvmActivity<CardViewModel>(), View.OnClickListener, CustomAdapt {

    private lateinit var cardAdapter: PoemCardAdapter
    /**
     * Makes the list, the request and the listeners run only once, even though they are started
     * from onResume and not onCreate.
     */
    private var firstResume = true

    override fun getLayoutId() = R.layout.activity_card

    /**
     * With isBaseOnWidth true, AutoSize lays out this screen as if its width were 667dp.
     */
    override fun getSizeInDp(): Float = 667f

    override fun isBaseOnWidth(): Boolean = true

    override fun getViewModelFactory(): ViewModelProvider.Factory? = ViewModelFactory.createCardViewModelFactory()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        if (firstResume) {
            // Must come before bindClickListeners, because cardAdapter is lateinit and is only
            // assigned here.
            setupCardList()
            refreshData()
            bindClickListeners()
        }
        firstResume = false
        // Runs on every resume, including the first one, and pairs with the stop in onPause.
        playBgMusic2(true)
    }

    override fun onPause() {
        super.onPause()
        playBgMusic2(false)
        MediaUtil.releasePlayer()
    }

    private fun setupCardList() {
        // The overlay stays up until the request either succeeds or fails; both consumers call
        // setLoading(false).
        setLoading(true)
        cardAdapter = PoemCardAdapter()
        findViewById<RecyclerView>(R.id.cardRecyclerView).apply {
            adapter = cardAdapter
            val gridLayoutManager = GridLayoutManager(this.context, 5)
            layoutManager = gridLayoutManager
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // Each cell gets 9dp at the bottom, left and right but none at the top, so
                    // neighbouring cells sit 18dp apart horizontally.
                    outRect.bottom = AutoSizeUtils.dp2px(this@CardActivity, 9f)
                    outRect.right = AutoSizeUtils.dp2px(this@CardActivity, 9f)
                    outRect.left = AutoSizeUtils.dp2px(this@CardActivity, 9f)
                }
            })
        }


        findViewById<LottieAnimationView>(R.id.cardBgWave).apply {
            // The wave loops forever from the start and has no stop of its own in this class.
            repeatCount = LottieDrawable.INFINITE
            repeatMode = LottieDrawable.RESTART
            imageAssetsFolder = "card/wave/images"
            setAnimation("card/wave/data.json")
            playAnimWithoutSystemScaleValue(this)
        }
    }

    /**
     * Shared by the first resume and onRetryClick, so both take the same request path.
     */
    private fun refreshData() = requestAchieveInfo()

    private fun bindClickListeners() {
        findViewById<ImageView>(R.id.commonBack).setOnClickListenerWithEffect(this)
        findViewById<ImageView>(R.id.badgeImage).setOnClickListenerWithoutEffect(this)

        cardAdapter.setListener(object : OnItemClickListener {
            override fun onItemClick(clickedView: View, position: Int, any: Any) {
                val card = any as PoemCard
                //没点亮的卡片不弹出卡片详情
                if (card.cardType != 0) {
                    CardDialogFragment.launch(mutableListOf(card), 3, this@CardActivity, null, stateSaved)
                    trackCardClick(card)
                }
                LoganUtils.instance.logDebug("CardActivity", "onItemClick: ")
            }
        })
    }

    private fun trackCardClick(card: PoemCard) {
        val map = HashMap<String, String>()
        // The suffix is added only for types 1 and 2; any other type sends the poem name alone.
        map["course"] = card.poemName + when (card.cardType) {
            1 -> "未激活"
            2 -> "已激活"
            else -> ""
        }
        AnalyticsTracker.trackEvent("card_list_click_card", AnalyticsTracker.buildParams(map))
    }

    @SuppressLint("AutoDispose")
    private fun requestAchieveInfo() {
        mViewModel.achieveInfo
            .ioToMain()
            .subscribe(Consumer {
                // The loading state is reset only when the state layout reports that it is
                // loading.
                if (stateLayout?.isLoading()!!) {
                    stateLayout!!.showLoading()
                    stateLayout!!.hideLoading()
                }
                // Hides the overlay that setupCardList showed.
                setLoading(false)

                LoganUtils.instance.logDebug("CardActivity", "getAchieveInfo: $it")
                val achieveInfo = it.achieveInfo
                findViewById<Group>(R.id.cardGroup).visibility = View.VISIBLE

                findViewById<ImageView>(R.id.badgeImage).setImageResource(badgeResForLevel(achieveInfo.achieveLevel))
                findViewById<ProgressBar>(R.id.badgeProgressBar).progress = achieveInfo.currentAchieveProcess
                // The badge_text format receives receiveCards first and nextAchieveCards second.
                findViewById<FontTextView>(R.id.currentProcessText).text = String.format(resources.getString(R.string.badge_text), achieveInfo.receiveCards, achieveInfo.nextAchieveCards)

                //将所有分组的手卡合并在一起
                val list = arrayListOf<PoemCard>()
                val cards = it.cardList
                // Groups are joined in order; for example, groups of 3 and 4 cards give positions
                // 0–6, with the second group starting at 3.
                cards.forEach { list.addAll(it.list) }
                cardAdapter.setCards(list)

                //播放第一个背景动画
                findViewById<LottieAnimationView>(R.id.cardPointBg).playLottieAnim("/2-2")

                //改变RecyclerView初始位置
                LoganUtils.instance.logDebug("CardActivity", "getAchieveInfo it.curPoemId:  ${it.curPoemId}")
                // The first card whose poemId matches curPoemId is used.
                val indexOfPoem = indexOfPoem(it.curPoemId, list)
                if (indexOfPoem != -1) {
                    // Runs only when the poem is found; otherwise the list keeps its default
                    // scroll position.
                    findViewById<RecyclerView>(R.id.cardRecyclerView).scrollToPosition(indexOfPoem)
                }
            }, Consumer {
                setLoading(false)
                LoganUtils.instance.logError("CardActivity", "getAchieveInfo error = [$it]")
                // Only these three exception types lead to the network error page and its tracking
                // event; other errors just hide the loading overlay and get logged.
                if ((it is HttpException) || (it is UnknownHostException) || (it is SocketTimeoutException)) {
                    stateLayout?.showNetworkError()
                    val map = HashMap<String, String>()
                    map["course"] = PoemScoreStore.resultPath
                    map["condition"] = "诗词卡片"
                    AnalyticsTracker.trackEvent("read_enter_network_error_page", AnalyticsTracker.buildParams(map))
                }
                it.printStackTrace()
            }).addTo(mDisposable)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Posted after the default back handling; the commonBack button reaches this path too
        // through onClick.
        EventBus.getDefault().post(HomeSpareOne())
    }

    /**
     * A linear scan that returns the first matching index, or -1 for an empty list or no match.
     */
    private fun indexOfPoem(poemId: Int, list: ArrayList<PoemCard>): Int {
        for (i in 0 until list.size) {
            if (poemId == list[i].poemId) {
                return i
            }
        }
        return -1
    }

    override fun onClick(v: View?) {
        when {
            // Each branch compares the clicked view by identity with a fresh findViewById lookup.
            v == findViewById<ImageView>(R.id.commonBack) -> onBackPressed()
            v == findViewById<ImageView>(R.id.badgeImage) ->
                (ARouter.getInstance().build("/dialog/BadgeDialogFragment").navigation(this)
                        as BaseDialogFragment<*>).show(supportFragmentManager, "BadgeDialogFragment")
        }
    }

    /**
     * 根据手卡的数据组装背景动画地址
     */
    private fun LottieAnimationView.playLottieAnim(seqFeature: String) {
        // The view is made visible before the asynchronous load, so it shows before any frames
        // arrive.
        if (visibility != View.VISIBLE) {
            visibility = View.VISIBLE
        }
        // For seqFeature "/2-2", the image folder is "card/bg/2-2/images" and the asset is
        // "card/bg/2-2/2-2.json".
        val imageAssetsFolderName = "card/bg$seqFeature/images"
        LoganUtils.instance.logDebug("CardActivity", "playLottieAnim imageAssetsFolderName : $imageAssetsFolderName")
        val assetName = "card/bg$seqFeature$seqFeature.json"
        LoganUtils.instance.logDebug("CardActivity", "playLottieAnim assetName : $assetName")
        try {
            // The composition loads asynchronously; the try only covers exceptions thrown while
            // the load task is created, not failures reported later.
            LottieCompositionFactory.fromAsset(this@CardActivity, assetName).addListener {

                imageAssetsFolder = imageAssetsFolderName
                repeatCount = LottieDrawable.INFINITE
                setComposition(it)
                playAnimWithoutSystemScaleValue(this)

                //进度过半后停止当前动画，并播放第二个背景动画
                this.addAnimatorUpdateListener(ValueAnimator.AnimatorUpdateListener { animator ->
                    val animatedFraction = animator.getAnimatedFraction()
                    LoganUtils.instance.logDebug("CardActivity", "playLottieAnim progress: $animatedFraction")
                    if (animatedFraction > 0.5) {
                        this@playLottieAnim.cancelAnimation()
                        // The second view loads the same "/2-2" asset through
                        // startLottieAnimSimple, which has no halfway handoff of its own.
                        this@CardActivity.findViewById<LottieAnimationView>(R.id.cardPointTwoBg).startLottieAnimSimple("/2-2")
                    }
                })


            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same asset path rule as playLottieAnim, but the loaded composition just loops, with no
     * follow-up animation.
     */
    private fun LottieAnimationView.startLottieAnimSimple(seqFeature: String) {
        if (visibility != View.VISIBLE) {
            visibility = View.VISIBLE
        }
        val imageAssetsFolderName = "card/bg$seqFeature/images"
        LoganUtils.instance.logDebug("CardActivity", "playLottieAnim imageAssetsFolderName : $imageAssetsFolderName")
        val assetName = "card/bg$seqFeature$seqFeature.json"
        LoganUtils.instance.logDebug("CardActivity", "playLottieAnim assetName : $assetName")
        try {
            LottieCompositionFactory.fromAsset(this@CardActivity, assetName)
                .addListener(CompositionLoadListener(this, imageAssetsFolderName))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Applies the asset folder before setting the composition, so images load from that folder; it
     * then repeats forever and plays.
     */
    private class CompositionLoadListener(private val view: LottieAnimationView, private val folder: String) : LottieListener<LottieComposition> {

        override fun onResult(result: LottieComposition) {
            view.apply {
                imageAssetsFolder = folder
                repeatCount = LottieDrawable.INFINITE
                setComposition(result)
            }.playAnimWithoutSystemScaleValue(view)
        }
    }

    /**
     * Switches the full-screen loading overlay; each call with true reloads the loading animation
     * from its asset before playing it.
     */
    private fun setLoading(loading: Boolean) {
        if (loading) {
            findViewById<ConstraintLayout>(R.id.loadingCl).visibility = View.VISIBLE
            findViewById<LottieAnimationView>(R.id.loadingAv).imageAssetsFolder = "images"
            findViewById<LottieAnimationView>(R.id.loadingAv).setAnimation("lottie_loading.json")
            findViewById<LottieAnimationView>(R.id.loadingAv).playAnimWithoutSystemScaleValue(findViewById(R.id.loadingAv))
        } else {
            findViewById<ConstraintLayout>(R.id.loadingCl).visibility = View.GONE
            // Cancelling stops the loading animation while the overlay is hidden.
            findViewById<LottieAnimationView>(R.id.loadingAv).cancelAnimation()
        }
    }

    override fun onRetryClick() {
        LoganUtils.instance.logDebug("CardActivity", "onNetworkRetry() called")
        // The content is shown before the request is sent again; this path does not re-show the
        // loading overlay.
        stateLayout?.showContent()
        refreshData()
    }

    /**
     * Levels 0–5 each map to their own badge; any other value, including a negative one, falls
     * back to the level 0 badge.
     */
    private fun badgeResForLevel(level: Int): Int = when (level) {
        0 -> R.drawable.tongsheng_obtain
        1 -> R.drawable.xiucai_obtain
        2 -> R.drawable.juren_obtain
        3 -> R.drawable.gongshi_obtain
        4 -> R.drawable.jinshi_obtain
        5 -> R.drawable.zhuangyuan_obtain
        else -> R.drawable.tongsheng_obtain
    }

    companion object
}
