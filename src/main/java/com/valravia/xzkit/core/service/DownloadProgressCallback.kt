/*
 * Relays each (current, total) progress pair to the optional listener; with no listener, reports
 * are dropped.
 */
package com.valravia.xzkit.core.service

internal class DownloadProgressCallback(
    private val downloadProgress: ((Long, Long) -> Unit)?
) : (Long, Long) -> Unit {

    override fun invoke(current: Long, total: Long) {
        downloadProgress?.invoke(current, total)
    }
}
