/*
 * Converts objects to JSON with Gson and parses JSON back with Moshi, building each library on
 * first use. The companion extends the class, so callers can use JsonConverter directly as a
 * shared instance. Parsing failures are logged and return null instead of throwing.
 */
package com.valravia.xzkit.core.json

import com.google.gson.Gson
import com.squareup.moshi.Moshi
import com.lantelor.logging.Logger
import java.lang.reflect.Type

open class JsonConverter {
    companion object JsonConverterCompanion : JsonConverter()

    private val gsonLazy = lazy { Gson() }
    private val moshiLazy =
        lazy { Moshi.Builder().add(DefaultJsonAdapterFactory()).build() }

    fun <T> toJson(value: T): String {
        return gson.toJson(value)
    }

    fun <T> fromJson(json: String, clazz: Class<T>): T? {
        return try {
            // A JSON literal null also yields null here, the same as a parse failure.
            moshi.adapter(clazz).fromJson(json)
        } catch (throwable: Exception) {
            Logger.errorThrowable("XZJson", throwable)
            null
        }
    }

    fun <T> fromJson(json: String, type: Type): T? {
        return try {
            // The cast is unchecked, so T is not verified against the parsed value at this point.
            moshi.adapter<Any>(type).fromJson(json) as T?
        } catch (throwable: Exception) {
            Logger.errorThrowable("XZJson", throwable)
            null
        }
    }

    private val gson: Gson
        get() = gsonLazy.value

    private val moshi: Moshi
        get() = moshiLazy.value
}
