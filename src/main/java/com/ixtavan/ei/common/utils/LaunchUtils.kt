package com.ixtavan.ei.common.utils

import android.os.SystemClock

/**
 * The app's launch moment, marked by the splash screen when it starts.
 */
object LaunchUtils {
    var launchTime = 0L
        private set

    fun init() {
        launchTime = SystemClock.elapsedRealtime()
    }
}
