/*
 * Stores strings on disk through DiskLruCache, keyed by the MD5 of the caller's key, with each
 * entry split into two slots: the string at index 0 and a serialized metadata map at index 1.
 * putString writes both slots and commits them together. getString goes through readEntry, which
 * reads the metadata first, deletes the entry if its "timeout" has passed, and only then reads the
 * value. getString logs any exception and returns its default, while putString and remove log
 * IOExceptions. The constructor, reached only through create, lets DiskLruCache.open's IOException
 * propagate.
 */
package com.valravia.xzkit.core.storage

import android.text.TextUtils
import com.jakewharton.disklrucache.DiskLruCache
import com.valravia.xzkit.extensions.kotlinstdlib.md5
import com.lantelor.logging.Logger
import java.io.BufferedInputStream
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

class DiskCache private constructor(dir: File, version: Int, maxSize: Long) {
    private val diskLruCache: DiskLruCache
    private val version: Int

    /**
     * Result of readEntry: the string from slot 0 and the metadata from slot 1, or an empty map
     * when readMetadata returned null.
     */
    class CacheValue(
        val value: String,
        private val metadata: Map<String, Serializable>
    )

    init {
        var maxSize = maxSize
        this.version = version

        /**
         * Zero or negative sizes fall back to 50 * 1024 * 1024 = 52,428,800 bytes.
         */
        if (maxSize <= 0) {
            // default for 50MB
            maxSize = (50 * 1024 * 1024).toLong()
        }

        /**
         * A value count of 2 fixes the two-slot layout that putString writes and readEntry reads;
         * a different count would misalign both.
         */
        diskLruCache = DiskLruCache.open(dir, version, 2, maxSize)
    }


    /**
     * Returns defaultValue for an empty key, a miss, an expired entry, or any exception escaping
     * readEntry, such as a ClassCastException from isExpired.
     */
    fun getString(
        key: String,
        defaultValue: String
    ): String {
        var value = defaultValue

        try {
            val cacheValue = readEntry(key)
            if (cacheValue != null) {
                value = cacheValue.value ?: value
            }
        } catch (e: Exception) {
            Logger.error("XZDiskCache") { "catch exception when read string from DiskCache, e: " + e.localizedMessage }
        }

        return value
    }


    /**
     * Writes value at index 0 and metadata at index 1, the layout readEntry reads back. A "timeout"
     * entry (epoch millis as a String) makes the value expire. Failures are logged, not thrown.
     */
    fun putString(
        key: String,
        value: String,
        metadata: Map<String, Serializable> = HashMap()
    ) {
        // An empty key is skipped silently, matching readEntry, which returns null for it.
        if (TextUtils.isEmpty(key)) return
        var editor: DiskLruCache.Editor? = null
        try {
            // DiskLruCache returns null from edit while another edit on the same key is open, so
            // this write is then dropped without logging.
            editor = diskLruCache.edit(toDiskKey(key)) ?: return
            editor.set(0, value)
            // Copying into a HashMap means readMetadata always deserializes a HashMap, whatever
            // Map type the caller passed; use closes the slot stream before commit.
            ObjectOutputStream(editor.newOutputStream(1)).use { it.writeObject(HashMap(metadata)) }
            editor.commit()
        } catch (e: IOException) {
            Logger.error("XZDiskCache", WriteDiskCacheFailureMessage(e))
            // Discards a half-written edit so the key is not left locked; it does nothing once
            // commit has succeeded.
            editor?.abortUnlessCommitted()
        }
    }


    /**
     * Takes the plain key and hashes it, so callers pass the same key they gave putString.
     */
    fun remove(key: String) {
        try {
            diskLruCache.remove(toDiskKey(key))
        } catch (e: IOException) {
            Logger.error("XZDiskCache") { "catch exception when remove DiskCache key, e: " + e.localizedMessage }
        }
    }


    /**
     * Hashing turns any caller string into a fixed-form DiskLruCache key; when md5 returns null
     * the raw key is used as is and must meet DiskLruCache's key rules itself.
     */
    private fun toDiskKey(key: String): String {
        return key.md5() ?: key
    }


    /**
     * Returns null for an empty key, a missing entry, a snapshot IOException, or an expired entry;
     * an IOException while reading metadata or value is logged and also yields null.
     */
    private fun readEntry(key: String): CacheValue? {
        var entry: CacheValue? = null
        if (TextUtils.isEmpty(key)) return entry

        var snapshot: DiskLruCache.Snapshot? = null
        try {
            snapshot = diskLruCache.get(toDiskKey(key))
        } catch (e: IOException) {
            Logger.error("XZDiskCache") { "catch io exception when get DiskCache snapshot, e: " + e.localizedMessage }
        }

        if (snapshot != null) {
            try {
                val metadata = readMetadata(snapshot)
                // Expiry is checked before slot 0 is read, so an expired value is never returned.
                if (isExpired(metadata)) {
                    // remove rehashes the plain key, deleting the same entry this snapshot came
                    // from.
                    remove(key)
                    Logger.debug("XZDiskCache") { "DiskCache timeout key:$key" }
                    return null
                }

                val value = snapshot.getString(0)
                entry = CacheValue(value, metadata ?: HashMap())
            } catch (e: IOException) {
                Logger.error("XZDiskCache") { "catch io exception when read DiskCache snapshot, e: " + e.localizedMessage }
            } finally {
                // Runs on every path, including the expired early return, so the snapshot's
                // streams are always released.
                snapshot.close()
            }
        }

        return entry
    }

    /**
     * Example: a timeout of "1000" with current time 1500 gives -500 <= 0, so the entry is
     * expired; equal times also count as expired. Non-numeric text is logged and treated as not
     * expired, while a non-String value throws ClassCastException up to getString.
     */
    private fun isExpired(metadata: Map<String, Serializable>?): Boolean {
        try {
            if (metadata != null && metadata.containsKey("timeout")) {
                val timeoutObj: Serializable? = metadata["timeout"]
                if (timeoutObj != null) {
                    val timeout: Long = (timeoutObj as String).toLong()
                    val current: Long = System.currentTimeMillis()
                    Logger.debug("XZDiskCache") { "read DiskCache meta timeout: $timeout, current time: $current" }
                    if (timeout - current <= 0) {
                        return true
                    }
                }
            }
        } catch (e: NumberFormatException) {
            Logger.error("XZDiskCache") { "catch exception when check DiskCache timeout parse long, e: " + e.localizedMessage }
        }
        return false
    }

    /**
     * Returns null when slot 1 is not a Map or its class cannot be found; the cast checks only
     * that it is a Map, not its key or value types. IOExceptions propagate to readEntry.
     */
    private fun readMetadata(snapshot: DiskLruCache.Snapshot): Map<String, Serializable>? {
        var stream: ObjectInputStream? = null
        try {
            stream = ObjectInputStream(BufferedInputStream(snapshot.getInputStream(1), 32 * 1024))
            val obj = stream.readObject()
            @Suppress("UNCHECKED_CAST")
            return obj as? Map<String, Serializable>
        } catch (e: ClassNotFoundException) {
            Logger.error("XZDiskCache") { "catch exception when read DiskCache metadata, e: " + e.localizedMessage }
            return null
        } finally {
            closeQuietly(stream)
        }
    }

    /**
     * RuntimeExceptions from close are logged and rethrown; other exceptions, such as IOException,
     * are only logged.
     */
    private fun closeQuietly(closeable: Closeable?) {
        if (closeable != null) {
            try {
                closeable.close()
            } catch (rethrown: RuntimeException) {
                Logger.errorThrowable("XZDiskCache", rethrown)
                throw rethrown
            } catch (ignored: Exception) {
                Logger.error("XZDiskCache") { "ignored exception = $ignored" }
            }
        }
    }

    /**
     * The only way to build a DiskCache; it throws whatever DiskLruCache.open throws.
     */
    companion object {
        fun create(
            dir: File,
            version: Int,
            maxSize: Long
        ): DiskCache {
            return DiskCache(dir, version, maxSize)
        }
    }
}
