/*
 * Answers boolean lookups from a DiskCache by parsing the stored string; a missing, empty or
 * expired entry yields defaultValue.
 */
package com.valravia.xzkit.core.storage

import com.lantelor.logging.Logger
import java.io.File

class DiskCacheStorage private constructor(dir: File, version: Int, maxSize: Long) : BooleanStorage {
    private val diskCache: DiskCache = DiskCache.create(dir, version, maxSize)

    override fun getBoolean2(key: String, defaultValue: Boolean): Boolean {
        val strValue = diskCache.getString(key, "")
        var value = defaultValue
        if (strValue.isNotEmpty()) {
            try {
                // toBoolean gives true only for "true" in any letter case, so other non-empty
                // text, e.g. "yes", reads as false rather than the default.
                value = strValue.toBoolean()
            } catch (e: NumberFormatException) {
                Logger.errorThrowable("XZDiskCacheStorage", e)
            }
        }

        return value
    }

    companion object {
        fun create(
            dir: File,
            version: Int,
            maxSize: Long
        ): DiskCacheStorage {
            return DiskCacheStorage(dir, version, maxSize)
        }
    }
}
