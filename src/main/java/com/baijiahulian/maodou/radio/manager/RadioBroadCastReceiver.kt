/*
 * Turns the broadcasts from the radio notification's buttons into calls on the RadioService it was
 * registered with. The service is held weakly, so the receiver does not keep a stopped service
 * alive.
 */
package com.baijiahulian.maodou.radio.manager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.baijiahulian.maodou.radio.ui.RadioPlayEvent
import com.baijiahulian.maodou.ui.RadioService
import org.greenrobot.eventbus.EventBus
import java.lang.ref.WeakReference

/**
 * The notification buttons of RadioService: start/pause, last, next and close.
 */
class RadioBroadCastReceiver() : BroadcastReceiver() {
    /**
     * Stays null when the receiver is built with the no-argument constructor.
     */
    private var serviceRef: WeakReference<RadioService>? = null

    constructor(service: WeakReference<RadioService>) : this() {
        serviceRef = service
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // When there is no service, every broadcast is ignored. This happens with the no-argument
        // constructor or after the service has been collected.
        val service = serviceRef?.get() ?: return
        when (intent?.action) {
            "action_start" -> if (service.isPlaying()) service.pause() else service.play()
            "action_last" -> service.last()
            "action_next" -> service.next()
            "action_cancel" -> {
                // The event is posted before stopSelf, so subscribers hear of the close while the
                // service still exists.
                EventBus.getDefault().post(RadioPlayEvent(6))
                service.stopSelf()
            }
        }
    }
}
