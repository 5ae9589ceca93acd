/*
 * Builds the load-more row of a list and shows one of its four state views: loading, complete,
 * fail or end. Subclasses inflate the row in createView and return each state view from a bound
 * holder. bindStatus then asks for all four views on every bind, so each getter must give back a
 * view that lives in that holder.
 */
package com.valravia.xzkit.widgets.listview.loadmore

import android.view.View
import android.view.ViewGroup
import com.valravia.xzkit.widgets.listview.ItemViewHolder
import com.lantelor.logging.Logger

/**
 * 加载更多视图绑定器
 */
abstract class LoadMoreBinder {

    /**
     * 创建加载更多视图
     */
    abstract fun createView(parent: ViewGroup): View

    /**
     * 绑定加载更多状态
     */
    open fun <T> bindStatus(holder: ItemViewHolder<T>, position: Int, loadMoreStatus: XZLoadMoreStatus) {
        Logger.debug("XZLoadMore") { "LoadMore bindLoadMoreStatus $loadMoreStatus" }
        // Each branch makes one view VISIBLE and sets the other three to GONE. For Fail, the fail
        // view is shown and the loading, complete and end views are hidden.
        when (loadMoreStatus) {
            XZLoadMoreStatus.Loading -> {
                setViewVisible(getLoadingView(holder), true)
                setViewVisible(getCompleteView(holder), false)
                setViewVisible(getFailView(holder), false)
                setViewVisible(getEndView(holder), false)
            }
            XZLoadMoreStatus.Complete -> {
                setViewVisible(getLoadingView(holder), false)
                setViewVisible(getCompleteView(holder), true)
                setViewVisible(getFailView(holder), false)
                setViewVisible(getEndView(holder), false)
            }
            XZLoadMoreStatus.Fail -> {
                setViewVisible(getLoadingView(holder), false)
                setViewVisible(getCompleteView(holder), false)
                setViewVisible(getFailView(holder), true)
                setViewVisible(getEndView(holder), false)
            }
            XZLoadMoreStatus.End -> {
                setViewVisible(getLoadingView(holder), false)
                setViewVisible(getCompleteView(holder), false)
                setViewVisible(getFailView(holder), false)
                setViewVisible(getEndView(holder), true)
            }
        }
    }

    /**
     * 设置 View 可见
     */
    private fun setViewVisible(view: View, visible: Boolean) {
        // GONE rather than INVISIBLE means hidden state views take no space in the row's layout.
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * 获取加载中视图
     */
    abstract fun <T> getLoadingView(holder: ItemViewHolder<T>): View

    /**
     * 获取完成视图
     */
    abstract fun <T> getCompleteView(holder: ItemViewHolder<T>): View

    /**
     * 获取错误视图
     */
    abstract fun <T> getFailView(holder: ItemViewHolder<T>): View

    /**
     * 获取全部加载完成视图
     */
    abstract fun <T> getEndView(holder: ItemViewHolder<T>): View

}
