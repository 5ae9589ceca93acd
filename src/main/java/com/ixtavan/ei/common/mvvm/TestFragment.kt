/*
 * Sample fragment whose ViewModel is built through a ViewModelFactory created with fixed
 * arguments, matching TestViewModel's three constructor parameters.
 */
package com.ixtavan.ei.common.mvvm

import androidx.lifecycle.ViewModelProvider

class TestFragment : BaseMvvmFragment<TestViewModel>() {
    //paramater如果传递任何参数都需要继承viewmodelFactory,特殊情况特殊处理

    override fun getViewModelFactory(): ViewModelProvider.Factory? {
        return ViewModelFactory(1, 1, "")
    }

    override fun getLayoutId(): Int {
        TODO("Not yet implemented")
    }
}
