/*
 * Checks through Robolectric's ShadowLog that Logger's calls reach android.util.Log. Warn and
 * debug messages arrive under their tag, in call order, each at its own priority. An IOException
 * whose cause is an UnknownHostException is logged at ERROR with an empty message.
 */
package com.lantelor.logging

import android.util.Log
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.io.IOException
import java.net.UnknownHostException

@RunWith(RobolectricTestRunner::class)
class LoggerTest {
    @Test
    fun messageReachesAndroidLogAtItsPriority() {
        Logger.warn("PoemTag") { "loud" }
        Logger.debug("PoemTag") { "quiet" }
        val logs = ShadowLog.getLogsForTag("PoemTag")
        assertEquals(listOf(Log.WARN to "loud", Log.DEBUG to "quiet"), logs.map { it.type to it.msg })
    }

    @Test
    fun wrappedUnknownHostIsLoggedAsEmptyText() {
        Logger.errorThrowable("NetTag", IOException("offline", UnknownHostException("api")))
        val log = ShadowLog.getLogsForTag("NetTag").single()
        assertEquals(Log.ERROR to "", log.type to log.msg)
    }
}
