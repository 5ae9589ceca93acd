/*
 * Builds a log message for a failed cache-key removal from the IOException's localized message.
 */
package com.valravia.xzkit.core.storage

import java.io.IOException

private class RemoveDiskCacheKeyFailureMessage(
    private val e: IOException
) : () -> String {

    override fun invoke(): String {
        return "catch exception when remove DiskCache key, e: " + e.localizedMessage
    }
}
