/*
 * Builds a log message naming the real and temporary unzip directories, formatted only when
 * invoked.
 */
package com.valravia.xzkit.core.file

import java.io.File

internal class UnzipStartMessage(private val realDstDir: File, private val tempDstDir: File) : () -> String {
    override fun invoke() = "unzip realDstDir = ${realDstDir.absolutePath} tempDstDir = ${tempDstDir.absolutePath}"
}
