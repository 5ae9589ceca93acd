/*
 * Four load-more states, from loading through failure or the end.
 */
package com.valravia.xzkit.widgets.listview.loadmore

/**
 * 加载更多状态
 */
enum class XZLoadMoreStatus {
    Loading,
    Complete,
    Fail,
    End
}
