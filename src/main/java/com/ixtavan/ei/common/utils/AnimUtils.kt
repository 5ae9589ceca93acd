package com.ixtavan.ei.common.utils

import android.view.animation.AccelerateInterpolator
import androidx.e.a.a.c

object AnimUtils {

    /**
     * Both are created on first use, not when AnimUtils loads.
     */
    private val helper by lazy {
        c()
    }

    private val accelerateInterpolator by lazy {
        AccelerateInterpolator()
    }

}
