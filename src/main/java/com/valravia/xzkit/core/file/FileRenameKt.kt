/*
 * Moves a file to a destination, deleting an existing target first if asked and creating parent
 * directories as needed.
 */
package com.valravia.xzkit.core.file

import java.io.File

fun File.rename(dstFile: File, overwrite: Boolean): Boolean {
    if (!exists()) {
        return false
    }

    if (overwrite) {
        dstFile.delete()
    }

    dstFile.parentFile?.mkdirs()

    return renameTo(dstFile)
}
