/*
 * Shows a full-screen dialog with three horizontal lists, all filled from one achievement result.
 * onViewCreated creates the adapters and lists first, then subscribes to the view model's
 * achieveBadges stream, then wires the listeners. The success handler pushes the same achieveList
 * and achieveLevel into all three adapters, so the adapters must already exist when it runs. On a
 * network-type failure the loading layout switches to its error state, and onNetworkRetry2 shows
 * loading again and subscribes again. The tip sound played on success is released in onPause.
 */
package com.baijiahulian.maodou.dialog

import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseNetworkDialogFragment
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.card.AchievementAdapter
import com.baijiahulian.maodou.card.BadgeAdapter
import com.baijiahulian.maodou.card.BadgeProgressAdapter
import com.baijiahulian.maodou.ui.callback.OnItemClickListener
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.ViewModelFactory
import com.baijiahulian.maodou.viewmodel.CardViewModel
import com.valdenix.maodou.poetry.PoetryResources.ViewIds
import com.valdenix.maodou.poetry.R
import me.jessyan.autosize.utils.AutoSizeUtils
import retrofit2.HttpException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class BadgeDialogFragment : BaseNetworkDialogFragment<CardViewModel>() {

    /**
     * The three adapters are assigned only in initRecyclerViews, so touching any of them before
     * that throws UninitializedPropertyAccessException.
     */
    private lateinit var achievementAdapter: AchievementAdapter
    private lateinit var badgeAdapter: BadgeAdapter
    private lateinit var progressAdapter: BadgeProgressAdapter

    override fun getViewModelFactory(): ViewModelProvider.Factory = ViewModelFactory.createCardViewModelFactory()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This order is required because both initData's success handler and initListener use the
        // adapters that initRecyclerViews creates.
        initRecyclerViews()
        initData()
        initListener()
        // A transparent window background leaves only the layout's own drawing visible around the
        // dialog content.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    private fun initRecyclerViews() {
        // The loading layout starts see-through here and is set back to transparent when content
        // appears; only a network error paints it white.
        loadingLayout?.rootView?.setBackgroundColor(Color.TRANSPARENT)
        achievementAdapter = AchievementAdapter()
        badgeAdapter = BadgeAdapter()
        progressAdapter = BadgeProgressAdapter()


        view!!.findViewById<RecyclerView>(ViewIds.badgeRecyclerView).apply {
            adapter = badgeAdapter
            layoutManager = LinearLayoutManager(
                requireActivity(),
                LinearLayoutManager.HORIZONTAL,
                false
            )
            // Each badge gets 9dp on both sides, so two neighbouring badges sit 9 + 9 = 18dp apart
            // and the first one is inset 9dp from the list edge.
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    outRect.left = AutoSizeUtils.dp2px(requireActivity(), 9f)
                    outRect.right = AutoSizeUtils.dp2px(requireActivity(), 9f)
                }
            })
        }
        view!!.findViewById<RecyclerView>(ViewIds.achievementRecyclerView).apply {
            adapter = achievementAdapter
            layoutManager = LinearLayoutManager(
                requireActivity(),
                LinearLayoutManager.HORIZONTAL,
                false
            )
            // Each achievement gets 30dp per side, which puts 60dp between neighbours.
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    outRect.right = AutoSizeUtils.dp2px(requireActivity(), 30f)
                    outRect.left = AutoSizeUtils.dp2px(requireActivity(), 30f)
                }
            })
        }
        view!!.findViewById<RecyclerView>(ViewIds.progressRecyclerView).apply {
            adapter = progressAdapter
            layoutManager = LinearLayoutManager(
                requireActivity(),
                LinearLayoutManager.HORIZONTAL,
                false
            )
            // Each progress item gets 15dp per side, which puts 30dp between neighbours.
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    outRect.right = AutoSizeUtils.dp2px(requireActivity(), 15f)
                    outRect.left = AutoSizeUtils.dp2px(requireActivity(), 15f)
                }
            })
        }
    }

    private fun initData() {
        loadAchieveData()
    }

    private fun initListener() {
        // Closing only dismisses the dialog; the sound player is released later, in onPause.
        view!!.findViewById<View>(ViewIds.btnClose).setOnClickListenerWithEffect {
            dismiss()
        }
        badgeAdapter.setListener(object : OnItemClickListener {
            override fun onItemClick(clickedView: View, position: Int, any: Any) {
                // Badge clicks are ignored
            }
        })
    }

    /**
     * Each success fills all three adapters from one result, and the subscription is added to the
     * base class's disposables.
     */
    private fun loadAchieveData() {
        (mViewModel as CardViewModel).achieveBadges
            .ioToMain()
            .subscribe({
                // Content is revealed only while the layout is still loading, on the first load or
                // after onNetworkRetry2 calls showLoading. A later emission while content is
                // already shown leaves the layout as it is.
                if (loadingLayout?.isLoading()!!) {
                    loadingLayout?.rootView?.setBackgroundColor(Color.TRANSPARENT)
                    loadingLayout!!.showContent()
                    loadingLayout!!.hideLoading()
                }
                LoganUtils.logDebug("CardActivity", "getAchieveInfo: $it")
                val level = it.achieveLevel
                achievementAdapter.updateData(it.achieveList, level)
                badgeAdapter.setAchieves(it.achieveList, level)
                val receiveCards = it.receiveCards
                LoganUtils.logDebug(
                    "BadgeDialogFragment",
                    "getAchieveBadge it.receiveCards: $receiveCards"
                )
                // Only the progress list also needs receiveCards, together with the same list and
                // level the other two adapters get.
                progressAdapter.setAchieves(it.achieveList, receiveCards, level)
                // The tip sound plays on every successful emission, not just the first.
                MediaUtil.playMp3("tone_achievement_tips.mp3", 1)
            }, {
                LoganUtils.logError("BadgeDialogFragment", "getAchieveBadge error = [$it]")
                // Only HTTP, unknown-host and timeout errors switch to the white network-error
                // screen. Any other error is only logged, and the layout stays in whatever state
                // it was in.
                if (it is HttpException || it is UnknownHostException || it is SocketTimeoutException) {
                    loadingLayout?.rootView?.setBackgroundColor(Color.WHITE)
                    loadingLayout?.showNetworkError()
                }
                it.printStackTrace()
            })
            .addTo(disposables)
    }

    override fun onPause() {
        super.onPause()
        // Releasing here stops any tip sound still playing once the dialog is no longer in the
        // foreground.
        MediaUtil.releasePlayer()
    }


    /**
     * showLoading must come before initData so that the success handler's isLoading check passes
     * and the content is shown again.
     */
    override fun onNetworkRetry2() {
        super.onNetworkRetry2()
        LoganUtils.logDebug("BadgeDialogFragment","onNetworkRetry2() called")
        loadingLayout?.showLoading()
        initData()
    }

    override fun getContentLayoutId() = R.layout.fragment_badge_dialog

    /**
     * The base class uses this flag to lay the dialog out over the whole screen.
     */
    override fun isFullScreen() = true

    companion object {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
