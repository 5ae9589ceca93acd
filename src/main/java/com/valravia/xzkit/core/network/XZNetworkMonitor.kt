/*
 * Tracks the device's network state and publishes it as LiveData. start registers a connectivity
 * callback and, from API 23, a device-idle receiver. Each trigger goes through
 * refreshNetworkStatus, which waits briefly on the main thread, builds a Status through
 * fetchStatus and publishes it only if it differs from the current value. fetchStatus picks Wi-Fi,
 * cellular or other from the active network, then adds an IP address and, for cellular, the radio
 * type. Status comparison looks at the transport Type only, so IP address or radio-type changes
 * within the same Type are never published.
 */
package com.valravia.xzkit.core.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import android.os.Build
import android.os.PowerManager
import android.telephony.TelephonyManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.valravia.xzkit.core.app.ApplicationHolder
import com.growingio.android.sdk.autoburry.VdsAgent
import com.lantelor.logging.Logger
import java.net.NetworkInterface
import java.net.SocketException
import java.util.Collections
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class XZNetworkMonitor {

    companion object {
        /**
         * The single shared monitor is created on first access, and every caller gets the same
         * instance.
         */
        val instance by lazy {
            XZNetworkMonitor()
        }
    }

    /**
     * Guards start so that the callback and receiver are registered at most once.
     */
    private var started = false

    /**
     * Registers the network callback and, from API 23, the device-idle receiver (callbacks can be
     * missed while the device dozes); then publishes the current status. Later calls do nothing.
     */
    fun start() {
        if (started) return
        started = true
        getConnectivityManager()?.registerNetworkCallback(NetworkRequest.Builder().build(), callback)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ApplicationHolder.getApplication()
                .registerReceiver(idleReceiver, IntentFilter(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED))
        }
        // Publishes the current state right away, so status has a value even if no callback or
        // broadcast ever fires.
        refreshNetworkStatus()
    }

    private val statusData = MutableLiveData<Status>()
    /**
     * Callers get a read-only view, and only refreshNetworkStatus writes statusData.
     */
    val status: LiveData<Status> = statusData

    enum class Type {
        CELLULAR_2G,
        CELLULAR_3G,
        CELLULAR_4G,
        CELLULAR_5G,
        CELLULAR_OTHER,
        WIFI,
        OTHER;

        val isCellular: Boolean
            get() = when (this) {
                CELLULAR_2G, CELLULAR_3G, CELLULAR_4G, CELLULAR_5G, CELLULAR_OTHER -> true
                else -> false
            }

        val isWifi: Boolean
            get() = this == WIFI
    }

    sealed class Status {

        class Connected(
            private val type: Type,
            private val ip: String,
            private val networkType: Int = 0
        ) : Status() {
            override fun toString(): String {
                return if (type.isWifi)
                    "${type.name}"
                else
                    "${type.name}_${networkType}"
            }

            override fun equals(other: Any?): Boolean {
                if (this === other) return true

                if (javaClass != other?.javaClass) return false

                other as Connected

                return type == other.type
            }

            override fun hashCode(): Int = type.hashCode()
        }

        /**
         * A singleton object, so the default identity equality is enough for the change check in
         * refreshNetworkStatus.
         */
        object NoNetwork : Status() {
            override fun toString(): String = "NO_NETWORK"
        }

    }

    private val manager by lazy {
        // The safe cast yields null rather than throwing, and fetchStatus then reports NoNetwork.
        ApplicationHolder.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    }

    private fun getWifiIpAddress(): String {
        val wifiManager = ApplicationHolder.getApplication().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wifiManager.connectionInfo
        val ipAddress = wifiInfo.ipAddress
        return formatIpAddress(ipAddress)
    }

    // The IPv4 address is packed with its first octet in the lowest byte
    private fun formatIpAddress(ipAddress: Int): String {
        return (ipAddress and 0xFF).toString() + "." +
            (ipAddress shr 8 and 0xFF) + "." +
            (ipAddress shr 16 and 0xFF) + "." +
            (ipAddress shr 24 and 0xFF)
    }

    /**
     * Returns the first site-local, non-loopback IPv4 address found across all interfaces, in
     * enumeration order. It returns an empty string when none is found or when enumeration throws
     * SocketException.
     */
    private fun getLocalIpAddress(): String {
        try {
            for (en in Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (enumIpAddr in Collections.list(en.inetAddresses)) {
                    if (enumIpAddr.isSiteLocalAddress && !enumIpAddr.isLoopbackAddress) {
                        // An IPv6 textual address always contains a colon, so its absence marks
                        // IPv4.
                        val ipv4Address = enumIpAddr.hostAddress.indexOf(":") == -1
                        if (ipv4Address) {
                            return enumIpAddr.hostAddress.toString()
                        }
                    }
                }
            }
        } catch (ex: SocketException) {
            Logger.errorThrowable("XZNetworkMonitor", ex)
        }
        return ""
    }

    /**
     * Both events ignore the given Network and re-read the system's active network, so losing a
     * secondary network also triggers a full refresh.
     */
    private val callback by lazy {
        object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                Logger.debug("XZNetworkMonitor") {
                    "onAvailable()"
                }
                refreshNetworkStatus()

            }

            override fun onLost(network: Network) {
                Logger.debug("XZNetworkMonitor") {
                    "onLost()"
                }
                refreshNetworkStatus()
            }
        }
    }

    private val idleReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // The broadcast is forwarded to VdsAgent before the refresh. Any idle-mode change,
                // entering or leaving, triggers a refresh.
                VdsAgent.onBroadcastReceiver(this, context, intent)
                refreshNetworkStatus()
            }
        }
    }

    private fun refreshNetworkStatus() {
        // The coroutine runs on the main dispatcher, which setting a MutableLiveData value
        // requires. Each call schedules its own delayed read, so rapid triggers each publish only
        // if the state changed.
        MainScope().launch {
            delay(100)
            val status = fetchStatus()
            Logger.debug("XZNetworkMonitor") {
                "doGetStatus: $status"
            }
            // This uses Status.equals, so Connected values with the same Type count as unchanged
            // even when the IP address or networkType differs.
            if (statusData.value != status) {
                Logger.debug("XZNetworkMonitor") {
                    "Network status: ${statusData.value} change to $status"
                }
                statusData.value = status
            }
        }
    }

    private fun fetchStatus(): Status {
        // Without a ConnectivityManager the device is reported as offline.
        val connectivityManager = getConnectivityManager() ?: return Status.NoNetwork

        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val activeNetwork = connectivityManager.activeNetwork ?: return Status.NoNetwork
                val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork) ?: return Status.NoNetwork
                when {
                    // Wi-Fi is tested before cellular, so a network that has both transports is
                    // reported as WIFI.
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                        Status.Connected(Type.WIFI, getWifiIpAddress())
                    }
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                        Status.Connected(getCellularType(), getLocalIpAddress(), getCellularNetworkType())
                    }
                    else -> Status.Connected(Type.OTHER, "")
                }
            } else {
                // Below API 23, the state comes from the active NetworkInfo, which must be both
                // available and connected.
                val networkInfo = connectivityManager.activeNetworkInfo
                if (networkInfo == null || !networkInfo.isAvailable || !networkInfo.isConnected) {
                    Status.NoNetwork
                } else {
                    when (networkInfo.type) {
                        ConnectivityManager.TYPE_WIFI -> {
                            Status.Connected(Type.WIFI, getWifiIpAddress())
                        }
                        ConnectivityManager.TYPE_MOBILE -> {
                            Status.Connected(getCellularType(), getLocalIpAddress(), getCellularNetworkType())
                        }
                        else -> Status.Connected(Type.OTHER, "")
                    }
                }
            }
        } catch (e: Exception) {
            Logger.errorThrowable("XZNetworkMonitor", e)
            Status.NoNetwork
        }
    }

    private fun getCellularNetworkType(): Int {
        val telephonyManager = ApplicationHolder.getApplication().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Returns the raw TelephonyManager network-type constant, which Connected keeps as
        // networkType and getCellularType groups by generation.
        return telephonyManager.networkType
    }

    /**
     * Example: NETWORK_TYPE_LTE maps to CELLULAR_4G, and so does NETWORK_TYPE_IWLAN. Any code not
     * listed, such as NETWORK_TYPE_UNKNOWN, maps to CELLULAR_OTHER.
     */
    private fun getCellularType(): Type =
        when (getCellularNetworkType()) {
            TelephonyManager.NETWORK_TYPE_EDGE,
            TelephonyManager.NETWORK_TYPE_GPRS,
            TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_1xRTT,
            TelephonyManager.NETWORK_TYPE_IDEN,
            TelephonyManager.NETWORK_TYPE_GSM -> Type.CELLULAR_2G
            TelephonyManager.NETWORK_TYPE_UMTS,
            TelephonyManager.NETWORK_TYPE_EVDO_0,
            TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_EVDO_B,
            TelephonyManager.NETWORK_TYPE_HSDPA,
            TelephonyManager.NETWORK_TYPE_HSPAP,
            TelephonyManager.NETWORK_TYPE_HSUPA,
            TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_EHRPD,
            TelephonyManager.NETWORK_TYPE_TD_SCDMA -> Type.CELLULAR_3G
            TelephonyManager.NETWORK_TYPE_LTE,
            TelephonyManager.NETWORK_TYPE_IWLAN -> Type.CELLULAR_4G
            TelephonyManager.NETWORK_TYPE_NR -> Type.CELLULAR_5G
            else -> Type.CELLULAR_OTHER
        }

    private fun getConnectivityManager() = manager

}
