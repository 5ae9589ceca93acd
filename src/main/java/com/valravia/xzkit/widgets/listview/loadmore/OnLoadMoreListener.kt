/*
 * A single no-argument callback asking the implementer to load more.
 */
package com.valravia.xzkit.widgets.listview.loadmore

/**
 * 加载更多监听，在主线程回调
 */
interface OnLoadMoreListener {
    fun onLoadMore()
}
