/*
 * Reads booleans from an MMKV instance opened lazily on the first lookup. On that open, if the
 * migration flag is unset, the SharedPreferences file named prefsFileName, or the package name
 * when it is null, is imported and the flag set, so the import runs once per MMKV file. A null
 * from mmkvWithID makes every lookup return defaultValue.
 */
package com.valravia.xzkit.core.storage

import android.content.Context
import android.content.SharedPreferences
import com.tencent.mmkv.MMKV

class MmkvStorage(context: Context, prefsFileName: String? = null) : BooleanStorage {

    private val mmkv: Lazy<MMKV?> = lazy {
        MMKV.mmkvWithID(prefsFileName)?.also {
            if (!it.getBoolean(KEY_IS_MIGRATED_TO_MMKV, false)) {
                val source: SharedPreferences = context.getSharedPreferences(
                    prefsFileName ?: context.packageName,
                    Context.MODE_PRIVATE
                )
                it.importFromSharedPreferences(source)
                it.putBoolean(KEY_IS_MIGRATED_TO_MMKV, true)
            }
        }
    }

    private val mmkvInstance: MMKV? get() = mmkv.value

    companion object {
        private const val KEY_IS_MIGRATED_TO_MMKV = "is_migrated_to_mmkv"
    }

    override fun getBoolean2(key: String, defaultValue: Boolean): Boolean {
        return mmkvInstance?.getBoolean(key, defaultValue) ?: defaultValue
    }
}
