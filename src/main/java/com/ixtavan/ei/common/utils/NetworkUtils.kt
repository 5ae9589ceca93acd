/*
 * Classifies the active network by reading the deprecated NetworkInfo from ConnectivityManager.
 * getNetworkType maps it to an int code, and getNetworkTypeName turns that code into a label.
 * isNetworkConnected reports only whether an active network exists and is connected, with a
 * no-argument form that uses the application context.
 */
package com.ixtavan.ei.common.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import com.ixtavan.ei.common.config.AppConfig

object NetworkUtils {
    private const val TYPE_NONE = -1
    private const val TYPE_WIFI = 1
    private const val TYPE_2G = 2
    private const val TYPE_3G = 3
    private const val TYPE_4G = 4
    /**
     * TYPE_UNKNOWN and TYPE_OTHER share the value 5, so callers cannot tell an unrecognised mobile
     * subtype from a non-mobile, non-Wi-Fi network.
     */
    private const val TYPE_UNKNOWN = 5
    private const val TYPE_OTHER = 5 /*上述网络都不是时认为是另一种网络*/
    /**
     * These literal subtype codes are compared against NetworkInfo.subtype alongside the
     * TelephonyManager constants.
     */
    private const val SUBTYPE_GSM = 16
    private const val SUBTYPE_TD_SCDMA = 17
    private const val SUBTYPE_IWLAN = 18

    @Suppress("DEPRECATION")
    private fun getActiveNetworkInfo2(context: Context): NetworkInfo? {
        //		ConnectivityManager合系统有关
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        //		NetworkInfo里面包含了网络类型和网络状态等相关信息。
        return connectivity.activeNetworkInfo
    }

    /**
     * 判断网络是否连接
     * @return
     */
    fun isNetworkConnected(): Boolean {
        return isNetworkConnected(AppConfig.application)
    }

    /**
     * 判断网络是否连接
     * @param context
     * @return
     */
    fun isNetworkConnected(context: Context): Boolean {
        val mNetworkInfo = getActiveNetworkInfo2(context)
        // With no active network, this returns false.
        return mNetworkInfo?.isConnected ?: false
    }

    @Suppress("DEPRECATION")
    fun getNetworkType(context: Context): Int {
        var netType = TYPE_NONE
        val networkInfo: NetworkInfo? = getActiveNetworkInfo2(context)
        // A missing or unavailable network keeps TYPE_NONE (-1).
        if (networkInfo != null && networkInfo.isAvailable) {
            if (networkInfo.type == ConnectivityManager.TYPE_WIFI) {
                netType = TYPE_WIFI
            } else if (networkInfo.type == ConnectivityManager.TYPE_MOBILE) {
                val subtype: Int = networkInfo.subtype
                // Mobile subtypes are matched in order: 2G codes first, then 3G codes, then LTE or
                // IWLAN as 4G. For example, NETWORK_TYPE_EDGE gives TYPE_2G and NETWORK_TYPE_LTE
                // gives TYPE_4G.
                netType = if (subtype == TelephonyManager.NETWORK_TYPE_1xRTT || subtype == TelephonyManager.NETWORK_TYPE_EDGE
                    || subtype == TelephonyManager.NETWORK_TYPE_CDMA || subtype == TelephonyManager.NETWORK_TYPE_GPRS || subtype == SUBTYPE_GSM
                    || subtype == TelephonyManager.NETWORK_TYPE_IDEN
                ) {
                    TYPE_2G
                } else if (subtype == SUBTYPE_TD_SCDMA || subtype == TelephonyManager.NETWORK_TYPE_EVDO_0
                    || subtype == TelephonyManager.NETWORK_TYPE_EVDO_A || subtype == TelephonyManager.NETWORK_TYPE_HSDPA
                    || subtype == TelephonyManager.NETWORK_TYPE_HSPA || subtype == TelephonyManager.NETWORK_TYPE_HSUPA
                    || subtype == TelephonyManager.NETWORK_TYPE_UMTS || subtype == TelephonyManager.NETWORK_TYPE_EVDO_B
                    || subtype == TelephonyManager.NETWORK_TYPE_HSPAP || subtype == TelephonyManager.NETWORK_TYPE_EHRPD
                ) {
                    TYPE_3G
                } else if (subtype == SUBTYPE_IWLAN || subtype == TelephonyManager.NETWORK_TYPE_LTE) {
                    TYPE_4G
                } else if ("TD-SCDMA".equals(networkInfo.subtypeName, ignoreCase = true)
                    || "WCDMA".equals(networkInfo.subtypeName, ignoreCase = true)
                    || "CDMA2000".equals(networkInfo.subtypeName, ignoreCase = true)
                ) {
                    TYPE_3G
                } else {
                    TYPE_UNKNOWN
                }
            } else {
                // Any other connection type, such as Ethernet or Bluetooth, lands here.
                netType = TYPE_OTHER
            }
        }
        return netType
    }

    fun getNetworkTypeName(context: Context): String {
        val type = getNetworkType(context)
        // Because TYPE_OTHER equals TYPE_UNKNOWN (5), both fall to the else branch and give
        // NETWORK_UNKNOWN.
        return when (type) {
            TYPE_WIFI -> {
                "NETWORK_WIFI"
            }
            TYPE_4G -> {
                "NETWORK_4G"
            }
            TYPE_3G -> {
                "NETWORK_3G"
            }
            TYPE_2G -> {
                "NETWORK_2G"
            }
            TYPE_NONE -> {
                "NETWORK_NO"
            }
            else -> {
                "NETWORK_UNKNOWN"
            }
        }

    }
}
