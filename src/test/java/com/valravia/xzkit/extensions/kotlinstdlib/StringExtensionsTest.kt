/*
 * Checks that md5 returns 32 hex digits with leading zeros kept.
 */
package com.valravia.xzkit.extensions.kotlinstdlib

import org.junit.Assert.assertEquals
import org.junit.Test

class StringExtensionsTest {
    @Test
    fun md5KeepsLeadingZeros() {
        assertEquals("00e2505589c3db572a925e78e5451748", "poem290".md5())
    }
}
