/*
 * Supplies a fixed log message for when existing unzipped files make extraction unnecessary.
 */
package com.valravia.xzkit.core.file

internal object UnzipSkippedMessage : () -> String {
    override fun invoke() = "unzip files exist, not need unzip"
}
