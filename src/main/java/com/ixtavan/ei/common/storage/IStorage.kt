/*
 * Saves, loads and updates BaseModel subtypes, under a default key or a caller-supplied key name.
 */
package com.ixtavan.ei.common.storage

/**
 * 简单的model持久化接口
 */
interface IStorage {

    fun <T : BaseModel> save(model: T)
    fun <T : BaseModel> save(model: T, keyName: String)

    fun <T : BaseModel> load(modelClass: Class<T>): T
    fun <T : BaseModel> load(modelClass: Class<T>, keyName: String): T

    fun <T : BaseModel> update(model: T)
}
