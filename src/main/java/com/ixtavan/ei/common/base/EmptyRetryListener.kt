/*
 * Callback that BaseActivity wires into StateLayoutBuilder, forwarding onEmptyRetryClick.
 */
package com.ixtavan.ei.common.base

interface EmptyRetryListener {
    fun onEmptyRetryClick()
}
