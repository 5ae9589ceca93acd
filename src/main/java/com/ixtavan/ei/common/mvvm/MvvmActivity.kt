/*
 * Base activity that creates a CompositeDisposable and a view model in onCreate, after the
 * superclass call, and disposes the container in onDestroy. The view model comes from
 * ViewModelProvider for the class ClassUtils resolves from this activity's class. A factory is
 * used only when getViewModelFactory is overridden to return one.
 */
package com.ixtavan.ei.common.mvvm

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.ei.common.base.BaseActivity
import com.ixtavan.ei.common.utils.ClassUtils
import io.reactivex.disposables.CompositeDisposable

abstract class MvvmActivity<VM : BaseViewModel> : BaseActivity() {

    protected lateinit var mViewModel: VM

    lateinit var mDisposable:CompositeDisposable

    /**
     * Both backing fields are lateinit, so reading these before onCreate throws.
     */
    val viewModel: VM get() = mViewModel
    val disposable: CompositeDisposable get() = mDisposable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mDisposable = CompositeDisposable()
        mViewModel = createViewModel()
    }

    override fun onDestroy() {
        super.onDestroy()
        mDisposable.dispose()
    }

    @Suppress("UNCHECKED_CAST")
    open fun createViewModel(): VM {

        val viewModelClass = ClassUtils.getViewModelClass<VM>(javaClass)
        val viewModel = if (getViewModelFactory() == null) {
            ViewModelProvider(this).get(viewModelClass)
        } else {
            ViewModelProvider(this, getViewModelFactory()!!).get(viewModelClass)
        }
        return viewModel
    }

    open fun getViewModelFactory(): ViewModelProvider.Factory? {
        return null
    }
}
