/*
 * Checks XZNetworkMonitor's singleton. After start it publishes the active network's transport as
 * its status. When the connectivity callbacks report that network lost, with no active network
 * left, it moves to Status.NoNetwork. Both changes are awaited, since the status may be published
 * off the test's thread.
 */
package com.valravia.xzkit.core.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.baijiahulian.maodou.home.await
import com.valravia.xzkit.core.app.ApplicationHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class XZNetworkMonitorTest {
    @Test
    fun startPublishesTheStatusAndFollowsALoss() {
        // the monitor asks the application xzkit's ApplicationHolder found first (an earlier test's under Robolectric)
        val manager = ApplicationHolder.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        // Gives the current active network Wi-Fi capabilities before the monitor starts reading
        // them.
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, wifi)
        val monitor = XZNetworkMonitor.instance

        monitor.start()
        await("the first status") { monitor.status.value != null }
        assertEquals("WIFI", monitor.status.value.toString())

        val lost = manager.activeNetwork!!
        // Cleared before onLost fires, so no active network remains when the monitor hears of the
        // loss.
        shadowOf(manager).setActiveNetworkInfo(null)
        // Captured so the wait below ends on any change of status, not on one particular value.
        val wifiStatus = monitor.status.value
        shadowOf(manager).networkCallbacks.forEach { it.onLost(lost) }
        await("the status after the loss") { monitor.status.value != wifiStatus }
        assertEquals(XZNetworkMonitor.Status.NoNetwork, monitor.status.value)
    }
}
