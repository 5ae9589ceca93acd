/*
 * Shows the signed-in user's works in a paged grid and opens WorksPlayingActivity for a tapped
 * item. loadWorks asks the WorksViewModel for one page, uses the requesting flag to block
 * overlapping requests, and appends results to the adapter. A scroll listener asks for the next
 * page when the grid comes to rest at its last item after a downward scroll. The first page sets
 * the column count; an empty later page sets loading, which stops further paging.
 */
package com.baijiahulian.maodou.works

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.mvvm.BaseMvvmFragment
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.data.vo.WorksDetails
import com.baijiahulian.maodou.ui.WorksPlayingActivity
import com.baijiahulian.maodou.ui.adapter.WorksAdapter
import com.baijiahulian.maodou.ui.callback.OnItemClickListener
import com.baijiahulian.maodou.utils.ViewModelFactory
import com.baijiahulian.maodou.viewmodel.WorksViewModel
import com.valdenix.maodou.poetry.PoetryResources
import com.valdenix.maodou.poetry.R
import io.reactivex.rxkotlin.addTo
import me.jessyan.autosize.utils.ScreenUtils

/**
 * 我的作品
 */
class WorksFragment : BaseMvvmFragment<WorksViewModel>() {

    override fun getLayoutId(): Int = R.layout.fragment_works

    companion object {
        fun newInstance(): WorksFragment {
            return WorksFragment()
        }
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory =
        ViewModelFactory.createViewModelG()

    private lateinit var myWorksAdapter: WorksAdapter
    /**
     * One-based page index; raised before a scroll-triggered request and lowered again if that
     * request fails.
     */
    private var pageNumber = 1
    private var firstVisiblePosition: Int = 0
    /**
     * Set when a page after the first comes back empty and never cleared, so it marks the end of
     * the list.
     */
    private var loading = false
    /**
     * True while a getWorks call is in flight.
     */
    private var requesting = false

    /**
     * The adapter and RecyclerView must exist before listeners attach to them and before the first
     * load appends rows.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        createViewModel()
        initListeners()
        loadWorks()
    }

    private fun createViewModel() {
        myWorksAdapter = WorksAdapter()
        requireView().findViewById<RecyclerView>(PoetryResources.ViewIds.worksRecyclerView).apply {
            adapter = myWorksAdapter
            // Starting grid of 3 columns; the first non-empty page may switch it to 4.
            layoutManager = GridLayoutManager(context, 3)
        }

    }

    private fun initListeners() {
        myWorksAdapter.setListener(object : OnItemClickListener {
            override fun onItemClick(clickedView: View, position: Int, any: Any) {
                // Only WorksDetails items open the player; the title is courseName with a fixed
                // suffix.
                if (any is WorksDetails) {
                    context?.let {
                        startActivity(
                            WorksPlayingActivity.createIntent(
                                it,
                                any.opusUrl,
                                any.tips.desc,
                                any.tips.imgUrl,
                                any.tips.link,
                                any.tips.title,
                                "${any.courseName}互动诵读",
                                any.videoUrl,
                                any.opusVideoMix
                            )
                        )
                    }
                }
            }
        })

        requireView().findViewById<RecyclerView>(PoetryResources.ViewIds.worksRecyclerView)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                private var isScrollingDown: Boolean = false

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Keeps the direction of the latest scroll step, so coming to rest after
                    // scrolling up does not trigger paging.
                    isScrollingDown = dy > 0
                }

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    val layoutManager = recyclerView.layoutManager as GridLayoutManager
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Example: with 12 items and index 11 fully visible at rest, 11 == 12 - 1,
                        // so page 2 is requested if the last scroll went down and no request is
                        // pending.
                        firstVisiblePosition =
                            layoutManager.findLastCompletelyVisibleItemPosition()
                        val lastVisibleItemPosition =
                            layoutManager.itemCount
                        if (firstVisiblePosition == lastVisibleItemPosition - 1 && isScrollingDown && !loading && !requesting) {
                            pageNumber++
                            loadWorks()
                        }
                    }
                }
            })
    }

    private fun loadWorks() {
        requesting = true
        mViewModel.getWorks(AuthManager.instance.uid, pageNumber)
            .ioToMain()
            .doOnError {
                // A failed first page stays at 1; later pages step back so the next scroll retries
                // the same page. The error still reaches ErrorConsumer.
                requesting = false
                if (pageNumber > 1) pageNumber--
            }
            .subscribe({
                requesting = false
                if (it.list.isNotEmpty()) {
                    if (pageNumber == 1) {
                    // Example: a 2000 px wide screen with dp_200 at 400 px gives 2000 > 1600, so 4
                    // columns; at 1500 px it stays 3. The adapter is set again with the new layout
                    // manager.
                    if (ScreenUtils.getScreenSize(requireActivity())[0] > 4 * this.resources.getDimension(R.dimen.dp_200)) {
                        requireView().findViewById<RecyclerView>(PoetryResources.ViewIds.worksRecyclerView)
                            .apply {
                                adapter = myWorksAdapter
                                layoutManager = GridLayoutManager(context, 4)
                            }
                    } else {
                        requireView().findViewById<RecyclerView>(PoetryResources.ViewIds.worksRecyclerView)
                            .apply {
                                adapter = myWorksAdapter
                                layoutManager = GridLayoutManager(context, 3)
                            }
                    }
                    }
                    myWorksAdapter.addWorks(it.list)
                } else {
                    // An empty first page means the user has no works, shown by swapping the
                    // background drawable.
                    if(pageNumber == 1){
                        requireView().findViewById<FrameLayout>(PoetryResources.ViewIds.bgCl).setBackgroundResource(R.drawable.works_no_works)
                    }else {
                        loading = true
                    }
                }

            }, ErrorConsumer).addTo(disposables)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
