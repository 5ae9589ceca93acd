package com.baijiahulian.maodou.utils

import com.bun.miitmdid.interfaces.IdSupplier
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OaidIdentifierListenerTest {

    /** The id the device's supplier reports reaches the callback the listener was made with. */
    @Test
    fun theSuppliedOaidReachesTheCallback() {
        var received: String? = null
        OaidIdentifierListener { received = it }.onSupport(object : IdSupplier {
            override fun isSupported() = true
            override fun isLimited() = false
            override fun getOAID() = "0a1d"
        })
        assertEquals("0a1d", received)
    }
}
