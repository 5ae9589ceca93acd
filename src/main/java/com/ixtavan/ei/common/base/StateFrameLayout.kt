/*
 * Frame layout that stacks status views over the content, keyed by status code in views (1
 * loading, 2 network error, 3 empty, 4 retry, 5 error), where code 0 matches no view and so leaves
 * only content. setStatusLayoutManager must be called before any show or hide method, since it
 * sets the lateinit builder. It inflates the loading and network error views at once and adds the
 * empty, error and retry ViewStubs, which are inflated on first use. Every show goes through
 * switchToStatus, which reports shown and hidden views to the builder's stateViewCallback.
 */
package com.ixtavan.ei.common.base

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.SparseArray
import android.view.InflateException
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect

// 状态：1 加载中，2 网络错误，3 空数据，4 重试，5 错误
class StateFrameLayout(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var mStatusLayoutManager: StateLayoutBuilder
    private val views: SparseArray<View> = SparseArray()

    fun isLoadingVisible(): Boolean {
        return views[1]?.visibility == VISIBLE
    }

    fun setStatusLayoutManager(statusLayoutManager: StateLayoutBuilder) {
        this.mStatusLayoutManager = statusLayoutManager
        addStatusLayouts()
        // Added views start visible, so the loading view is hidden right away; the network error
        // view stays visible until the first switch.
        hideLoading()
    }

    private fun addStatusLayouts() {
        if (mStatusLayoutManager.loadingLayoutId != 0) {
            inflateStatusLayout(mStatusLayoutManager.loadingLayoutId, 1)
        }

        if (mStatusLayoutManager.networkErrorLayoutId != 0) {
            inflateStatusLayout(
                mStatusLayoutManager.networkErrorLayoutId,
                2
            )
        } else {
            mStatusLayoutManager.errorView?.let { errorView ->
                attachStatusView(errorView, 2)
            }
        }

        mStatusLayoutManager.emptyStub?.let { addView(it) }
        mStatusLayoutManager.errorStub?.let { addView(it) }
        mStatusLayoutManager.retryStub?.let { addView(it) }
    }

    private fun inflateStatusLayout(resId: Int, tag: Int) {
        try {
            // With a null root the XML root's layout attributes are dropped, and addView then
            // gives the view FrameLayout's default match-parent size.
            val view = LayoutInflater.from(mStatusLayoutManager.context).inflate(resId, null)
            if (tag == 1) {
                // setOnClickListener makes the view clickable even with a null listener, so the
                // loading view takes touches instead of the content beneath it.
                view.setOnClickListener(null)
            }
            views.put(tag, view)
            addView(view)
            inflateFailed = false
        } catch (e: InflateException) {
            // A failed inflate finishes the hosting activity if it is still alive.
            inflateFailed = true
            mStatusLayoutManager.context?.let { ctx ->
                if (ctx is Activity && !ctx.isDestroyed && !ctx.isFinishing) {
                    ctx.finish()
                }
            }
        }
    }

    private fun attachStatusView(view: ViewGroup, tag: Int) {
        try {
            views.put(tag, view)
            addView(view)
            inflateFailed = false
        } catch (e: InflateException) {
            inflateFailed = true
            mStatusLayoutManager.context?.let { ctx ->
                if (ctx is Activity && !ctx.isDestroyed && !ctx.isFinishing) {
                    ctx.finish()
                }
            }
        }
    }

    fun showLoading() {
        views[1]?.let {
            switchToStatus(1)
        }
    }

    /**
     * Returns true only when it actually hid a visible loading view; unlike switchToStatus it
     * fires no callback.
     */
    fun hideLoading(): Boolean {
        views[1]?.let { loadingView ->
            if (loadingView.visibility == VISIBLE) {
                loadingView.visibility = GONE
                return true
            }
        }
        return false
    }

    fun showError() {
        views[2]?.let {
            switchToStatus(2)
        }
    }

    fun showEmpty() {
        if (ensureStatusInflated(3)) {
            switchToStatus(3)
        }
    }

    fun showErrorLayout() {
        if (ensureStatusInflated(5)) {
            switchToStatus(5)
        }
    }

    fun showContent() {
        // No view is keyed 0, so every tracked status view goes GONE.
        switchToStatus(0)
    }

    fun showRetry() {
        if (ensureStatusInflated(4)) {
            switchToStatus(4)
        }
    }

    /**
     * Example: showEmpty while loading is visible hides view 1 with onEmptyShown(view, 1) and
     * shows view 3 with onErrorShown(view, 3); views already GONE get no callback.
     */
    private fun switchToStatus(currentStatus: Int) {
        for (i in 0 until views.size()) {
            val status = views.keyAt(i)
            val view = views.valueAt(i)

            if (status == currentStatus) {
                view.visibility = VISIBLE
                mStatusLayoutManager.stateViewCallback?.onErrorShown(view, status)
            } else if (view.visibility != GONE) {
                view.visibility = GONE
                mStatusLayoutManager.stateViewCallback?.onEmptyShown(view, status)
            }
        }
    }

    // 按需加载 ViewStub 对应的状态布局，未配置 ViewStub 时返回 false
    private fun ensureStatusInflated(status: Int): Boolean {
        // A stub can be inflated only once, so the inflated view is kept in views and later calls
        // return here; with no stub configured the caller's show does nothing.
        views[status]?.let { return true }

        when (status) {
            3 -> {
                if (mStatusLayoutManager.emptyStub != null) {
                    val view = mStatusLayoutManager.emptyStub?.inflate()
                    // Clicks pass through the shared click filter and then ask the builder's empty
                    // retry listener to reload.
                    view?.setOnClickListenerWithoutEffect {
                        mStatusLayoutManager.emptyRetryListener?.onEmptyRetryClick()
                        Unit
                    }
                    views.put(status, view)
                    return true
                }
            }

            5 -> {
                if (mStatusLayoutManager.errorStub != null) {
                    val view = mStatusLayoutManager.errorStub?.inflate()
                    view?.setOnClickListenerWithoutEffect {
                        mStatusLayoutManager.emptyRetryListener?.onEmptyRetryClick()
                        Unit
                    }
                    views.put(status, view)
                    return true
                }
            }

            4 -> {
                if (mStatusLayoutManager.retryStub != null) {
                    val view = mStatusLayoutManager.retryStub?.inflate()
                    view?.setOnClickListenerWithoutEffect {
                        mStatusLayoutManager.retryListener?.onRetryClick()
                        Unit
                    }
                    views.put(status, view)
                    return true
                }
            }

            else -> return true
        }
        return false
    }

    companion object {
        /**
         * Shared by every instance, and overwritten by each inflate or attach attempt.
         */
        private var inflateFailed = false
    }
}
