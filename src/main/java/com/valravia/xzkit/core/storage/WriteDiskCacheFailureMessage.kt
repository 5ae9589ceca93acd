/*
 * Log message for a failed DiskCache write, passed by putString; its text is built only when
 * invoked.
 */
package com.valravia.xzkit.core.storage

import java.io.IOException

internal class WriteDiskCacheFailureMessage(
    private val e: IOException
) : () -> String {

    override fun invoke(): String {
        return "catch io exception when write DiskCache, e: " + e.localizedMessage
    }
}
