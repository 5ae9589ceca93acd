package com.ixtavan.ei.common.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout

/**
 * Holds the page layout and the state layouts (loading, network error, error, empty data), builds
 * the page with a [StateFrameLayout] over it and switches between the states.
 */
class StateLayoutBuilder private constructor(val context: Context?) {

    companion object {
        fun create(context: Context): StateLayoutBuilder = StateLayoutBuilder(context)
    }

    var layoutId = 0
        private set
    private var stateParent: ViewGroup? = null
    var loadingLayoutId = 0
        private set
    var networkErrorLayoutId = 0
        private set
    private var errorLayoutId = 0
    private var errorImageId = 0
    private var errorTipsId = 0
    private var emptyDataLayoutId = 0
    private var emptyDataImageId = 0
    private var emptyDataTipsId = 0
    var stateViewCallback: StateViewCallback? = null
        private set
    var retryListener: RetryListener? = null
        private set
    var emptyRetryListener: EmptyRetryListener? = null
        private set

    /** The error layout, used for status 2 when no network-error layout is given. */
    var errorView: ViewGroup? = null
        private set
    var emptyStub: ViewStub? = null
        private set
    var errorStub: ViewStub? = null
        private set
    /** No builder call names a retry layout, so status 4 stays off. */
    val retryStub: ViewStub? = null

    /** The page: its content with the state views laid over it. */
    lateinit var rootView: View
        private set
    private lateinit var stateFrameLayout: StateFrameLayout

    fun layoutId(id: Int) = apply { layoutId = id }
    fun stateParent(parent: ViewGroup?) = apply { stateParent = parent }
    fun loadingLayoutId(id: Int) = apply { loadingLayoutId = id }
    fun networkErrorLayoutId(id: Int) = apply { networkErrorLayoutId = id }
    fun errorLayoutId(id: Int) = apply { errorLayoutId = id }
    fun errorImageId(id: Int) = apply { errorImageId = id }
    fun errorTipsId(id: Int) = apply { errorTipsId = id }
    fun emptyDataLayoutId(id: Int) = apply { emptyDataLayoutId = id }
    fun emptyDataImageId(id: Int) = apply { emptyDataImageId = id }
    fun emptyDataTipsId(id: Int) = apply { emptyDataTipsId = id }
    fun stateViewCallback(callback: StateViewCallback?) = apply { stateViewCallback = callback }
    fun retryListener(listener: RetryListener?) = apply { retryListener = listener }
    fun emptyRetryListener(listener: EmptyRetryListener?) = apply { emptyRetryListener = listener }

    fun build(): StateLayoutBuilder {
        val ctx = context!!
        if (emptyDataLayoutId != 0) emptyStub = ViewStub(ctx, emptyDataLayoutId)
        if (errorLayoutId != 0) {
            if (networkErrorLayoutId == 0) {
                errorView = LayoutInflater.from(ctx).inflate(errorLayoutId, null) as? ViewGroup
            } else {
                errorStub = ViewStub(ctx, errorLayoutId)
            }
        }
        val page = FrameLayout(ctx)
        page.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        if (layoutId != 0) LayoutInflater.from(ctx).inflate(layoutId, page, true)
        stateFrameLayout = StateFrameLayout(ctx)
        // a state parent not yet in a layout (the React root view) is the page's content
        stateParent?.takeIf { it.parent == null }?.let { page.addView(it) }
        (stateParent ?: page).addView(stateFrameLayout)
        stateFrameLayout.setStatusLayoutManager(this)
        rootView = page
        return this
    }

    fun showLoading() = stateFrameLayout.showLoading()

    fun hideLoading() = stateFrameLayout.hideLoading()

    fun isLoading() = stateFrameLayout.isLoadingVisible()

    fun showNetworkError() = stateFrameLayout.showError()

    fun showError() = stateFrameLayout.showErrorLayout()

    fun showEmpty() = stateFrameLayout.showEmpty()

    /** Hides every state view, so the page content shows. */
    fun showContent() = stateFrameLayout.showContent()
}
