/*
 * Builds a log message for a failed cache delete, naming the directory and the exception's
 * localized message; the text is built only when invoked.
 */
package com.valravia.xzkit.core.storage

import java.io.File

private class DeleteDiskCacheFailureMessage(
    private val dir: File,
    private val e: Exception
) : () -> String {

    override fun invoke(): String {
        return "catch exception when delete DiskCache, dir: " + dir + ", e: " + e.localizedMessage
    }
}
