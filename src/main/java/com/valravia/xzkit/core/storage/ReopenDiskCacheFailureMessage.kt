/*
 * Builds a log message for a failed cache reopen, naming the directory and the exception's
 * localized message.
 */
package com.valravia.xzkit.core.storage

import java.io.File

private class ReopenDiskCacheFailureMessage(
    private val dir: File,
    private val e: Exception
) : () -> String {

    override fun invoke(): String {
        return "catch exception when reopen DiskCache, dir: " + dir + ", e: " + e.localizedMessage
    }
}
