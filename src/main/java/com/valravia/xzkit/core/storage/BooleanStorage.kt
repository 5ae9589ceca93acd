/*
 * Declares one lookup: a boolean by key, with a caller-supplied fallback.
 */
package com.valravia.xzkit.core.storage

interface BooleanStorage {
    fun getBoolean2(key: String, defaultValue: Boolean): Boolean
}
