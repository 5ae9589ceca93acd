package com.valravia.xzkit.widgets.listview.loadmore

import android.view.View
import com.valravia.xzkit.widgets.listview.HeaderFooterAdapter
import com.valravia.xzkit.widgets.listview.ItemViewHolder
import com.lantelor.logging.Logger

/**
 * 加载更多控制器
 */
open class LoadMoreController<T> {

    /** 当前加载更多状态 */
    var status: XZLoadMoreStatus? = null
        private set

    /** 加载更多监听 */
    private var listener: OnLoadMoreListener? = null

    /** 是否已经结束后禁用自动加载 */
    private var endAutoLoadDisabled = false

    /** 视图绑定器 */
    var binder: LoadMoreBinder? = null
        private set

    /** 是否启用，全部加载完成后仍可点击加载 */
    var isEnabled = false
        private set

    /**
     * 是否自动加载更多数据
     *
     * 若为 true，则当列表滚动到底部自动请求更多数据；
     * 若为 false，则当列表已经显示加载更多控件，点击控件才会请求数据
     */
    var autoLoad = false

    /**
     * 加载更多的预加载位置
     *
     * 当 autoLoad 为 true 时，此值决定自动请求更多数据的位置，以 LastItemPosition - preloadOffset 为基准
     *
     * 若为 0，则表示滚动到最后显示的位置时就加载更多
     *
     * 若为 1，则表示滚动到倒数第二个位置时就加载更多
     */
    var preloadOffset = 0

    /**
     * 列表是否有数据
     *
     * 仅在有数据之后才能启动数据加载
     */
    private var hasData = false

    /**
     * ListView Adapter
     */
    private lateinit var adapter: HeaderFooterAdapter<T>

    /**
     * 绑定列表：设置视图绑定器与监听，状态为 Complete，并作为 adapter 的加载更多行
     */
    fun setup(
        adapter: HeaderFooterAdapter<T>,
        binder: LoadMoreBinder,
        listener: OnLoadMoreListener,
        isEnabled: Boolean = false
    ) {
        this.adapter = adapter
        this.binder = binder
        this.listener = listener
        this.isEnabled = isEnabled
        status = XZLoadMoreStatus.Complete
        adapter.setLoadMoreController(this)
    }

    /**
     * 本次加载完成，还有更多数据
     */
    fun loadMoreComplete() {
        hasData = true
        updateStatus(XZLoadMoreStatus.Complete)
    }

    /**
     * 本次加载失败，点击加载更多控件重试
     */
    fun loadMoreFail() {
        updateStatus(XZLoadMoreStatus.Fail)
    }

    /**
     * 全部加载完成；[disableAutoLoad] 为 true 时不再显示加载更多控件
     */
    fun loadMoreEnd(disableAutoLoad: Boolean = false) {
        hasData = true
        endAutoLoadDisabled = disableAutoLoad
        updateStatus(XZLoadMoreStatus.End)
    }

    private fun updateStatus(status: XZLoadMoreStatus) {
        this.status = status
        // The load-more row may appear or go away with the new status, so every row is refreshed.
        adapter.notifyDataSetChanged()
    }

    /**
     * 计算加载组件的索引
     */
    fun getLoadMoreCount() =
        if (adapter.isEmptyShown()) -1
        else adapter.getHeaderCount() + adapter.getDataCount() + adapter.getFooterCount()

    /**
     * 绑定点击事件
     */
    fun bindClick(holder: ItemViewHolder<T>) {
        holder.itemView.setOnClickListener {
            // A click retries after Fail and loads the next page after Complete; End only reloads
            // when isEnabled is set.
            if (this.status == XZLoadMoreStatus.Fail) {
                startLoading(holder.itemView)
            } else if (this.status == XZLoadMoreStatus.Complete) {
                startLoading(holder.itemView)
            } else if (isEnabled && this.status == XZLoadMoreStatus.End) {
                // 仅在启用的情况下，才能使用
                startLoading(holder.itemView)
            }
        }
    }

    /**
     * 请求加载更多数据
     */
    fun startLoading(view: View) {
        // 若之前状态为 loading，取消此请求
        if (status == XZLoadMoreStatus.Loading) {
            // Returning here keeps a second click from starting another request while one is still
            // in flight.
            return
        }
        status = XZLoadMoreStatus.Loading
        // Redraws the footer row so the binder shows the loading view before the listener runs.
        adapter.notifyItemChanged(getLoadMoreCount())
        dispatchLoad(view)
    }

    /**
     * 检查是否需要更多
     */
    fun shouldLoadMore() =
        if (listener == null || !hasData) {
            false
        } else if (status == XZLoadMoreStatus.End && endAutoLoadDisabled) {
            // With endAutoLoadDisabled set, End stops automatic loading even though a listener and
            // data exist.
            false
        } else adapter.getDataCount() > 0

    /**
     * 尝试触发列表自动加载更多数据
     */
    fun tryAutoLoad(view: View, position: Int) {
        // 是否启用自动加载，若不启用，则不触发
        if (!autoLoad) {
            return
        }
        // View 需要有数据
        if (!shouldLoadMore()) {
            return
        }
        // 当前滚动位置未到达预加载位置，不触发
        if (position < adapter.itemCount - 1 - preloadOffset) {
            // Example: itemCount 20 and preloadOffset 2 trigger for positions 17 and above; offset
            // 0 triggers at 19, the last position.
            return
        }
        // 当前状态需要可加载数据，若不可加载，不触发
        if (status != XZLoadMoreStatus.Complete) {
            // Only Complete loads automatically; Loading, Fail and End wait for a click.
            return
        }
        Logger.debug("XZLoadMore") { "LoadMore auto load more, trigger position = $position" }
        dispatchLoad(view)
    }

    /**
     * 分发更多数据加载请求
     */
    private fun dispatchLoad(view: View) {
        // 加载开始，状态修改为 loading
        status = XZLoadMoreStatus.Loading
        // Posting runs the listener after the current click or scroll callback returns, by which
        // time status is already Loading.
        view.post { listener?.onLoadMore() }
    }

}
