package com.ixtavan.ei.common.utils

import androidx.lifecycle.ViewModel
import java.lang.reflect.ParameterizedType

object ClassUtils {

    /**
     * The ViewModel class a page names as a type argument of its generic superclass, e.g.
     * `MyVM` for `class MyPage : MvvmActivity<MyVM>()`; the nearest superclass that names one wins.
     */
    @Suppress("UNCHECKED_CAST")
    fun <VM : ViewModel> getViewModelClass(cls: Class<*>): Class<VM> {
        var current: Class<*>? = cls
        while (current != null) {
            val type = current.genericSuperclass
            if (type is ParameterizedType) {
                for (arg in type.actualTypeArguments) {
                    val argClass = (if (arg is ParameterizedType) arg.rawType else arg) as? Class<*> ?: continue
                    if (ViewModel::class.java.isAssignableFrom(argClass)) {
                        return argClass as Class<VM>
                    }
                }
            }
            current = current.superclass
        }
        throw IllegalArgumentException("${cls.name} names no ViewModel type argument")
    }
}
