/*
 * Runnable adapter that runs a Kotlin lambda when posted to a Handler.
 */
package com.lantelor.common.webview.jsbridge

internal class MainThreadTask(private val task : () -> Unit) : Runnable {
    override fun run() {
        task.invoke()
    }
}
