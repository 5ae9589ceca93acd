/*
 * Stores BaseModel objects as Gson JSON in one private SharedPreferences file, keyed by class name
 * or an explicit key. Load parses the string and runs the model's upgrade hook when stored and
 * class versions differ. On an absent or unreadable value, load builds a new instance through the
 * no-arg constructor instead. Each loaded model receives this storage via setService, and update
 * refills an existing object in place.
 */
package com.ixtavan.ei.common.storage

import android.content.Context
import android.content.SharedPreferences
import com.ixtavan.ei.common.config.AppConfig
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.InstanceCreator
import com.google.gson.JsonSyntaxException
import com.google.gson.internal.bind.DateTypeAdapter
import java.lang.reflect.Type
import java.util.Date

/**
 * 基于sharedPreferences的model持久化，需要持久化的model需要方法无参
 */
open class PreferencesStorage protected constructor(
    sharedPreferencesName: String,
    applicationContext: Context = AppConfig.application
) : IStorage {


    companion object {
        /**
         * Created on first use, with this class's full name as the preferences file name.
         */
        val INSTANCE: IStorage by lazy {
            PreferencesStorage(PreferencesStorage::class.java.name)
        }
    }

    private val context: Context

    protected open val preferences: SharedPreferences

    init {
        this.context = applicationContext
        preferences = this.context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE)
    }

    private fun createGsonBuilder(): GsonBuilder {
        // HTML escaping is off, so characters such as < and > stay unescaped, and Date goes
        // through DateTypeAdapter.
        return GsonBuilder()
            .disableHtmlEscaping()
            .registerTypeAdapter(Date::class.java, DateTypeAdapter())
    }

    private fun createGson(): Gson {
        return createGsonBuilder().create()
    }


    override fun <T : BaseModel> save(model: T) {
        val gson = createGson()
        val json = gson.toJson(model)
        // The key is the runtime class name, so a subclass instance saved here is found only by a
        // load with that same subclass; apply writes asynchronously.
        preferences.edit().putString(model.javaClass.name, json).apply()
    }

    override fun <T : BaseModel> save(model: T, keyName: String) {
        val gson = createGson()
        val json = gson.toJson(model)
        preferences.edit().putString(keyName, json).apply()
    }

    override fun <T : BaseModel> load(modelClass: Class<T>): T {
        val json = preferences.getString(modelClass.name, "")
        var model: T?
        if (json != null && json.isNotEmpty()) {
            val gson = createGson()
            try {
                model = gson.fromJson(json, modelClass)
                // For example, a stored version 1 against a class version 2 calls
                // onModelUpgrade(1, 2); equal versions skip it.
                if (model.getPersistentModelVersion() != model.getModelClassVersion()) {
                    model.onModelUpgrade(model.getPersistentModelVersion(), model.getModelClassVersion())
                }
            } catch (e1: JsonSyntaxException) {
                model = createEmptyModel(modelClass)
                e1.printStackTrace()
            } catch (e2: IncompatibleClassChangeError) {
                model = createEmptyModel(modelClass)
                e2.printStackTrace()
            } catch (e: Throwable) {
                // Catching Throwable turns any failure into a fresh model, including a null result
                // from parsing the literal text null; an IllegalStateException from
                // createEmptyModel still escapes.
                model = createEmptyModel(modelClass)
                e.printStackTrace()
            }
        } else {
            model = createEmptyModel(modelClass)
        }
        model?.setService(this)
        return model!!
    }

    /**
     * Needs a no-arg constructor; throws IllegalStateException, carrying the cause, on
     * InstantiationException or IllegalAccessException.
     */
    private fun <T : BaseModel> createEmptyModel(modelClass: Class<T>): T? {
        var model: T? = null
        try {
            // newInstance needs an accessible no-arg constructor; exceptions thrown by the
            // constructor itself are not wrapped here.
            val newModel = modelClass.newInstance()
            // A new instance goes through onUpgrade before use, the same hook update calls when
            // nothing is stored.
            newModel.onUpgrade()
            model = newModel
        } catch (e: InstantiationException) {
            throw IllegalStateException("Cannot instantiate ${modelClass.name}", e)
        } catch (e: IllegalAccessException) {
            throw IllegalStateException("Cannot instantiate ${modelClass.name}", e)
        }

        return model
    }

    override fun <T : BaseModel> update(model: T) {
        val json = preferences.getString(model.javaClass.name, "")
        if (json != null && json.isNotEmpty()) {
            // The creator hands Gson the passed model, so parsing writes the stored fields into
            // that object and leaves fields absent from the JSON as they were; the returned object
            // is that same model and is dropped.
            createGsonBuilder()
                .registerTypeAdapter(model.javaClass, ModelInstanceCreator<T>(model))
                .create().fromJson(json, model.javaClass)
            // Unlike load, there is no catch here, so a parse failure reaches the caller.
            if (model.getPersistentModelVersion() != model.getModelClassVersion()) {
                model.onModelUpgrade(model.getPersistentModelVersion(), model.getModelClassVersion())
            }
        } else {
            model.onUpgrade()
        }
    }

    /**
     * Same flow as load(modelClass), but reads keyName, matching save(model, keyName).
     */
    override fun <T : BaseModel> load(modelClass: Class<T>, keyName: String): T {
        val json = preferences.getString(keyName, "")
        var model: T?
        if (json != null && json.isNotEmpty()) {
            val gson = createGson()
            try {
                model = gson.fromJson(json, modelClass)
                if (model.getPersistentModelVersion() != model.getModelClassVersion()) {
                    model.onModelUpgrade(model.getPersistentModelVersion(), model.getModelClassVersion())
                }
            } catch (e1: JsonSyntaxException) {
                model = createEmptyModel(modelClass)
                e1.printStackTrace()
            } catch (e2: IncompatibleClassChangeError) {
                model = createEmptyModel(modelClass)
                e2.printStackTrace()
            } catch (e: Throwable) {
                model = createEmptyModel(modelClass)
                e.printStackTrace()
            }
        } else {
            model = createEmptyModel(modelClass)
        }
        model?.setService(this)
        return model!!
    }

    /**
     * Returns the one wrapped model for every instance request, whatever the type.
     */
    private class ModelInstanceCreator<T>(private val model: BaseModel) : InstanceCreator<T> {
        @Suppress("UNCHECKED_CAST")
        override fun createInstance(type: Type): T {
            return model as T
        }
    }

}
