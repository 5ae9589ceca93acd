/*
 * Dialog fragment whose view stacks a title bar and a state layout wrapping the subclass content
 * layout. That state layout can show loading, network error, error or empty-data screens.
 * onCreateView builds the title bar through TitleBarLayoutHelper, using this fragment as the
 * TitleBarProvider. It then calls setupLoadingLayout and appends the state layout's root view
 * below the title bar. State and retry callbacks are routed to overridable no-op hooks, and every
 * title bar getter returns null by default.
 */
package com.ixtavan.ei.common.mvvm

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.ixtavan.ei.common.R
import com.ixtavan.ei.common.base.EmptyRetryListener
import com.ixtavan.ei.common.base.RetryListener
import com.ixtavan.ei.common.base.StateLayoutBuilder
import com.ixtavan.ei.common.base.StateViewCallback
import com.ixtavan.ei.common.base.TitleBarLayoutHelper
import com.ixtavan.ei.common.base.TitleBarProvider

/**
 * desc   : 网络错误弹窗，自行解决解除订阅,以及关于Dialog := Fragment的问题
 */
abstract class BaseNetworkDialogFragment<VM : BaseViewModel> : BaseDialogFragment<VM>(), TitleBarProvider {

    /**
     * 内容布局
     */
    abstract fun getContentLayoutId(): Int

    /**
     * 加载布局
     */
    protected var loadingLayout: StateLayoutBuilder? = null

    /**
     * The helper's result is cast to LinearLayout, so a different root type throws
     * ClassCastException. Any override of setupLoadingLayout must still assign loadingLayout.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        //create title bar view
        val titleView = TitleBarLayoutHelper.createTitleBarView(inflater, this)

        //to state view
        setupLoadingLayout()
        //添加到根布局中
        (titleView as LinearLayout).addView(loadingLayout?.rootView)

        return titleView
    }

    open fun setupLoadingLayout() {
        // Uses requireContext, so it throws if called while the fragment is not attached.
        loadingLayout = StateLayoutBuilder.create(requireContext())
                .layoutId(getContentLayoutId())
                .loadingLayoutId(R.layout.library_layout_loading)
                .networkErrorLayoutId(R.layout.library_layout_network_error)
                .errorLayoutId(R.layout.library_layout_error)
                .errorImageId(R.id.errorImage)
                .errorTipsId(R.id.errorTips)
                .emptyDataLayoutId(R.layout.library_layout_empty_data)
                .emptyDataImageId(R.id.emptyDataImage)
                .emptyDataTipsId(R.id.emptyDataTips)
                .stateViewCallback(object : StateViewCallback {
                    // Forwards the shown error view and its status code to onStateViewCreated.
                    override fun onErrorShown(stateView: View, status: Int) {
                        onStateViewCreated(stateView, status)
                    }

                    override fun onEmptyShown(stateView: View, status: Int) {
                        // The empty-data view and its status are forwarded to onStateViewRecycled.
                        onStateViewRecycled(stateView, status)
                    }
                })
                .retryListener(object : RetryListener {
                    override fun onRetryClick() {
                        // Clicking retry on a network error reaches subclasses through
                        // onNetworkRetry2.
                        onNetworkRetry2()
                    }
                })
                .emptyRetryListener(object : EmptyRetryListener {
                    override fun onEmptyRetryClick() {
                        onEmptyDataRetry()
                    }
                })
                .build()
    }

    /**
     * Default no-op hook; status is whatever code the state layout reports.
     */
    open fun onStateViewCreated(stateView: View, status: Int) {}

    open fun onStateViewRecycled(stateView: View, status: Int) {}

    /**
     * 网络重试回调
     */
    open fun onNetworkRetry2() {}

    /**
     * 空数据重试
     */
    open fun onEmptyDataRetry() {}

    /*******************************************
     * 标题栏处理 start
     *******************************************/
    override fun getTitle2(context: Context): String? = null

    /**
     * Each default returns null, supplying no custom view for that part of the title bar.
     */
    override fun getRightView(context: Context): View? = null

    override fun getLeftView(context: Context): View? = null

    override fun getCenterView(context: Context): View? = null


    /*******************************************
     * 标题栏处理 end
     *******************************************/
}
