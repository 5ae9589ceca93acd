/*
 * Forwards every boolean lookup unchanged to the wrapped BooleanStorage, adding no logic.
 */
package com.valravia.xzkit.core.storage

class DelegatingStorage(private val delegate: BooleanStorage) : BooleanStorage {

    override fun getBoolean2(key: String, defaultValue: Boolean): Boolean {
        return delegate.getBoolean2(key, defaultValue)
    }
}
