package com.valravia.xzkit.core.network

import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

/**
 * Turns a response body into V; what it throws becomes the request's Failure.
 */
interface DeserializeStrategy<V> {
    fun deserialize(bytes: ByteArray): V
}

/**
 * Reads the body as JSON with a kotlinx serializer. Unknown keys are skipped, as Moshi does.
 */
class KSerializeStrategy<V>(private val serializer: KSerializer<V>) : DeserializeStrategy<V> {
    override fun deserialize(bytes: ByteArray): V = json.decodeFromString(serializer, String(bytes))

    private companion object {
        val json = Json { ignoreUnknownKeys = true }
    }
}
