// Stand-in for KFormMaster's View.setMargins extension (com.github.thejuki:k-form-master, not served by a
// registry): sets the view's margins when its layout params carry margins.
package com.thejuki.kformmaster.extensions

import android.view.View
import android.view.ViewGroup

fun View.setMargins(left: Int, top: Int, right: Int, bottom: Int) {
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.setMargins(left, top, right, bottom)
    layoutParams = params
}
