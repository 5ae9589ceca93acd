/*
 * Holds two interpolators that are created lazily on first access and then reused.
 */
package com.ixtavan.ei.common.utils

import android.view.animation.AccelerateInterpolator
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator

object AnimUtils {

    private val helper by lazy {
        LinearOutSlowInInterpolator()
    }

    private val accelerateInterpolator by lazy {
        AccelerateInterpolator()
    }

}
