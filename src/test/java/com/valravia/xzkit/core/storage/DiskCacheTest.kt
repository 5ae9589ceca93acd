/*
 * Checks three things: that DiskCache values persist across instances opened on the same folder,
 * that an entry expires through a "timeout" attribute holding epoch milliseconds as text, and that
 * DiskCacheStorage reads a boolean from a string written through DiskCache.
 */
package com.valravia.xzkit.core.storage

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DiskCacheTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun valueWrittenByOneInstanceIsReadByTheNext() {
        val dir = folder.newFolder("cache")
        DiskCache.create(dir, 1, 0).putString("poem:静夜思", "床前明月光")

        val reopened = DiskCache.create(dir, 1, 0)
        assertEquals("床前明月光", reopened.getString("poem:静夜思", "none"))
        assertEquals("none", reopened.getString("poem:other", "none"))
    }

    @Test
    fun expiredValueGivesTheDefaultAndIsRemoved() {
        val dir = folder.newFolder("cache")
        val cache = DiskCache.create(dir, 1, 0)
        // One second in the past, so the entry has already expired by its first read.
        val past = (System.currentTimeMillis() - 1000).toString()
        cache.putString("k", "old", hashMapOf("timeout" to past))
        assertEquals("gone", cache.getString("k", "gone"))
        // The expired read also removes the entry's file: no name in the folder ends in ".0".
        assertEquals(0, dir.list { _, name -> name.endsWith(".0") }!!.size)
    }

    @Test
    fun storageReadsStoredBooleanOverTheDefault() {
        val dir = folder.newFolder("cache")
        DiskCache.create(dir, 1, 0).putString("eye", "false")
        val storage = DiskCacheStorage.create(dir, 1, 0)
        // The stored "false" wins over the default true. A missing key gives the default.
        assertFalse(storage.getBoolean2("eye", true))
        assertTrue(storage.getBoolean2("missing", true))
    }
}
