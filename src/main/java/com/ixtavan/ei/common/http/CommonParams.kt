/*
 * Supplies the key/value pairs each signed API request carries: OS type and version, app type,
 * version name and code, device model, channel and device id. commonParams builds a fresh map on
 * each read, so callers can add keys without changing later reads.
 */
package com.ixtavan.ei.common.http

import android.os.Build
import android.provider.Settings
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.config.ConfigCache
import com.meituan.android.walle.WalleChannelReader

object CommonParams {
    private const val OS_TYPE = 3
    private val osVersion: String = Build.VERSION.RELEASE

    /**
     * The channel comes from Walle channel data in the installed package, with app id as the
     * fallback. It is read when the object initialises, so AppConfig.init must already have run.
     */
    val appChannel: String =
        WalleChannelReader.getChannel(AppConfig.getApplication()) ?: AppConfig.getAppId()  //渠道号

    val appVersion: String = "3.1.0"   //版本号

    val appVersionCode: Int = 3100  //版本号

    private val deviceModel: String = Build.MODEL   //设备型号

    private val appType = 2 //app类型

    private var deviceId: String = ""

    val did: String
        get() {
            // The id stays empty until ConfigCache reports privateProtocol. After that, ANDROID_ID
            // is read once and cached, unless setDeviceId already filled it.
            if (deviceId.isEmpty() && ConfigCache.instance.privateProtocol) {
                deviceId = Settings.Secure.getString(
                    AppConfig.getApplication().contentResolver,
                    Settings.Secure.ANDROID_ID
                )
            }
            return deviceId
        }

    fun setDeviceId(deviceId: String) {
        this.deviceId = deviceId
    }

    val commonParams: MutableMap<String, String>
        get() = mutableMapOf<String, String>().apply {
            this["os"] = OS_TYPE.toString()
            this["osVer"] = osVersion
            this["appVerint"] = appVersionCode.toString()
            this["appId"] = appChannel
            this["appVer"] = appVersion
            this["did"] = did
            this["deviceModel"] = deviceModel
            this["apptype"] = appType.toString()
        }
}
