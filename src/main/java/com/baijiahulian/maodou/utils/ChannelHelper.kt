/*
 * Reads the Walle channel of the installed application package and writes it to the debug log
 * under the DeviceUtils tag.
 */
package com.baijiahulian.maodou.utils

import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.MainApplication
import com.meituan.android.walle.WalleChannelReader

class ChannelHelper {

    companion object {

        fun logWalleChannel(): Boolean {
            val channel = WalleChannelReader.getChannel(MainApplication.instance)

            LoganUtils.instance.logDebug(
                "DeviceUtils", "WalleChannelReader.getChannel(MainApplication.instance)  " + channel
            )
            // Returns true whatever the channel read was, so the result does not show whether a
            // channel was found.
            return true
        }
    }
}
