/*
 * Base fragment whose view is a title bar layout holding a state layout. Its content comes from
 * getLayoutId, and its loading, network error, error and empty screens come from library layouts.
 * Subclasses react to state changes and retry clicks through open hooks, and can look views up
 * through a cache that lives as long as the fragment's view. Lifecycle and visibility changes are
 * reported to VdsAgent after the superclass call.
 */
package com.ixtavan.ei.common.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.ixtavan.ei.common.R
import com.growingio.android.sdk.autoburry.VdsAgent
import java.util.HashMap

abstract class BaseFragment : Fragment(), TitleBarProvider {

    private var statusLayoutManager: StateLayoutBuilder? = null

    private var viewCache: HashMap<Int, View?>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // 创建带标题栏的视图
        val titleBarView =
            TitleBarLayoutHelper.createTitleBarView(inflater, this)

        // 初始化状态布局
        initStatusLayout()

        // 状态布局作为内容区域
        val contentContainer = titleBarView as LinearLayout
        // initStatusLayout must run first so statusLayoutManager is set, and the cast above needs
        // createTitleBarView to return a LinearLayout; the state root is appended as its last
        // child.
        contentContainer.addView(statusLayoutManager?.rootView)

        return titleBarView
    }

    open fun initStatusLayout() {
        statusLayoutManager = StateLayoutBuilder.create(requireContext())
            .layoutId(getLayoutId())
            .loadingLayoutId(R.layout.library_layout_loading)
            .networkErrorLayoutId(R.layout.library_layout_network_error)
            .errorLayoutId(R.layout.library_layout_error)
            .errorImageId(R.id.errorImage)
            .errorTipsId(R.id.errorTips)
            .emptyDataLayoutId(R.layout.library_layout_empty_data)
            .emptyDataImageId(R.id.emptyDataImage)
            .emptyDataTipsId(R.id.emptyDataTips)
            .stateViewCallback(object : StateViewCallback {
                // StateFrameLayout.switchToStatus calls onErrorShown for the view it shows and
                // onEmptyShown for each view it hides, so these reach onStatusShown and
                // onStatusHidden.
                override fun onErrorShown(view: View, status: Int) {
                    onStatusShown(view, status)
                }

                override fun onEmptyShown(view: View, status: Int) {
                    onStatusHidden(view, status)
                }
            })
            .retryListener(object : RetryListener {
                override fun onRetryClick() {
                    onRetry()
                }
            })
            .emptyRetryListener(object : EmptyRetryListener {
                // In StateFrameLayout, clicks on both the empty and the error stub views fire this
                // listener and so reach onReload, while the retry stub reaches onRetry.
                override fun onEmptyRetryClick() {
                    onReload()
                }
            })
            .build()
    }

    abstract fun getLayoutId(): Int

    open fun onStatusHidden(view: View, status: Int) {
        // 子类覆写实现
    }

    open fun onStatusShown(view: View, status: Int) {
        // 子类覆写实现
    }

    open fun onRetry() {
        // 子类覆写实现
    }

    open fun onReload() {
        // 子类覆写实现
    }

    // TitleBarProvider 默认实现，均返回 null
    override fun getLeftView(context: Context): View? = null
    override fun getCenterView(context: Context): View? = null
    override fun getRightView(context: Context): View? = null
    override fun getTitle2(context: Context): String? = null

    /**
     * Finds each id once and caches the view; if the fragment has no view or the id is not found
     * it returns null and stores nothing, so the lookup is tried again on the next call.
     */
    open fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = getView()?.findViewById<View?>(id) ?: return null
            viewCache!![id] = view
        }
        return view
    }

    open fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing here stops views from a destroyed hierarchy being returned after onCreateView
        // builds a new one.
        clearViewCache()
    }

    // ========== 生命周期回调（通知 VdsAgent 埋点） ==========
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        VdsAgent.onFragmentHiddenChanged(this, hidden)
    }

    override fun onPause() {
        super.onPause()
        VdsAgent.onFragmentPause(this)
    }

    override fun onResume() {
        super.onResume()
        VdsAgent.onFragmentResume(this)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser)
    }
}
