/*
 * Turns one broadcast action into a HomeSpareOne event on the default EventBus. Every received
 * action is logged, and any other action posts nothing.
 */
package com.baijiahulian.maodou.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.ixtavan.ei.common.utils.LoganUtils
import org.greenrobot.eventbus.EventBus

class TimedRefreshReceiver : BroadcastReceiver() {

    companion object {}

    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent?.action
        LoganUtils.logDebug("TimedRefreshReceiver","onReceive action:"+action)
        // A null intent gives a null action, which fails this comparison without throwing.
        if (action == "action_start_to_refresh_home_interface") {
            EventBus.getDefault().post(HomeSpareOne())
        }
    }

}
