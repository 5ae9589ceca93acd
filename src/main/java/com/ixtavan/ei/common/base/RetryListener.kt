/*
 * Callback that BaseActivity forwards to its own onRetryClick hook.
 */
package com.ixtavan.ei.common.base

interface RetryListener {
    fun onRetryClick()
}
