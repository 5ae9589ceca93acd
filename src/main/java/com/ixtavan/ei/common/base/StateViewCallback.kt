/*
 * Callback pair; BaseActivity forwards both to its onErrorShown and onEmptyShown hooks.
 */
package com.ixtavan.ei.common.base

import android.view.View

interface StateViewCallback {
    fun onErrorShown(view: View, pos: Int)
    fun onEmptyShown(view: View, pos: Int)
}
