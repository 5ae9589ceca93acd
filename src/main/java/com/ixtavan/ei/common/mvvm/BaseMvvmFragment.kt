/*
 * Base MVVM fragment that creates its ViewModel, scoped to this fragment and optionally through a
 * subclass factory, once the view exists. It disposes collected Rx subscriptions on destroy.
 */
package com.ixtavan.ei.common.mvvm

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.ei.common.base.BaseFragment
import com.ixtavan.ei.common.utils.ClassUtils

/**
 * desc   : MVVM中F普通基类，封装一些基础功能， 自行解决解除订阅
 */
abstract class BaseMvvmFragment<VM : BaseViewModel> : BaseFragment() {

    protected lateinit var mViewModel: VM

    protected val disposables = io.reactivex.disposables.CompositeDisposable()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // mViewModel is only readable from here on.
        mViewModel = createViewModel()
    }

    @Suppress("UNCHECKED_CAST")
    private fun createViewModel(): VM {
        val vmCls = ClassUtils.getViewModelClass<VM>(this.javaClass)
        return if (getViewModelFactory() == null) ViewModelProvider(this).get(vmCls)
        else ViewModelProvider(this, getViewModelFactory()!!).get(vmCls)
    }

    open fun getViewModelFactory(): ViewModelProvider.Factory? {
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
        // After disposal, any Disposable later added to this CompositeDisposable is disposed
        // immediately.
        disposables.dispose()
    }
}
