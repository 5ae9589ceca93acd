/*
 * Lazily loads its model from storage, by default the shared PreferencesStorage instance.
 */
package com.ixtavan.ei.common.storage

abstract class ModelHolder<T : BaseModel>(
    private val modelClass: Class<T>,
    private val storage: IStorage = PreferencesStorage.INSTANCE
) {
    protected val model: T by lazy { storage.load(modelClass) }
}
