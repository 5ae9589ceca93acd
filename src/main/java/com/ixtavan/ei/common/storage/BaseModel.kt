package com.ixtavan.ei.common.storage

import java.lang.reflect.Modifier

/**
 * Base of every persisted model. A subclass needs a no-arg constructor; Gson stores its non-transient
 * fields together with the model version they were written under.
 */
abstract class BaseModel {

    @Transient
    private var service: IStorage? = null

    /**
     * The version stored with the fields. A model stored before it had versions reads 0.
     */
    private var persistentModelVersion = 0

    fun setService(storage: IStorage) {
        service = storage
    }

    fun getPersistentModelVersion(): Int = persistentModelVersion

    /**
     * Raise it when the stored fields change meaning; a stored model of another version gets
     * [onModelUpgrade] when it is loaded.
     */
    open fun getModelClassVersion(): Int = 1

    /**
     * Runs on a model created because nothing was stored yet.
     */
    open fun onUpgrade() {
        persistentModelVersion = getModelClassVersion()
    }

    /**
     * Runs on a loaded model whose stored version differs from the class version; overrides migrate
     * their fields and call super, which takes the new version. It is stored with the next save.
     */
    open fun onModelUpgrade(oldVersion: Int, newVersion: Int) {
        persistentModelVersion = newVersion
    }

    /**
     * Writes the model through the storage it was loaded from; a model not from a storage is not
     * written.
     */
    fun save() {
        service?.save(this)
    }

    /**
     * Writes the model under [keyName] (e.g. one entry per user) through the storage it was loaded
     * from; [load] with the same key reads it back.
     */
    fun save(keyName: String) {
        service?.save(this, keyName)
    }

    /**
     * The model of this class stored under [keyName] in the same storage (a new one when nothing is
     * stored there); null for a model not from a storage.
     */
    fun load(keyName: String): BaseModel? = service?.load(javaClass, keyName)

    /**
     * Puts every stored field of the subclass back to the value of a new instance (the version
     * stays), then saves.
     */
    fun clean() {
        val empty = javaClass.newInstance()
        var cls: Class<*>? = javaClass
        while (cls != null && cls != BaseModel::class.java) {
            for (field in cls.declaredFields) {
                if (Modifier.isStatic(field.modifiers) || Modifier.isTransient(field.modifiers)) continue
                field.isAccessible = true
                field.set(this, field.get(empty))
            }
            cls = cls.superclass
        }
        save()
    }
}
