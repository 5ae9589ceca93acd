/*
 * Tells whether a thread is the one that owns the main looper.
 */
package com.valravia.xzkit.extensions.kotlinstdlib

import android.os.Looper

val Thread.isMainThread: Boolean get() {
    return this == Looper.getMainLooper().thread
}
