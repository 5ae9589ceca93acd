package com.ixtavan.ei.common.mvvm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.LifecycleObserver

/**
 * desc   : ViewModel 基类 ，良好的解决屏幕旋转造成的数据丢失问题
 */
open class BaseViewModel : ViewModel(), LifecycleObserver
