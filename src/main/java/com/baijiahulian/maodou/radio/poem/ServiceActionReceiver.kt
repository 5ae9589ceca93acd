/*
 * Receives broadcast actions and applies them to a RadioPoemService held only weakly. Any
 * broadcast is dropped if the service has been collected or if the receiver was built with the
 * no-argument constructor.
 */
package com.baijiahulian.maodou.radio.poem

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.baijiahulian.maodou.radio.ui.RadioPlayEvent
import com.growingio.android.sdk.autoburry.VdsAgent
import org.greenrobot.eventbus.EventBus
import java.lang.ref.WeakReference

class ServiceActionReceiver() : BroadcastReceiver() {

  private var serviceRef: WeakReference<RadioPoemService>? = null

  constructor(weak: WeakReference<RadioPoemService>) : this() {
    serviceRef = weak
  }


  override fun onReceive(context: Context?, intent: Intent?) {
    VdsAgent.onBroadcastReceiver(this, context, intent)
    val action = intent?.action
    if (action != null) {
      val service = serviceRef?.get()
      if (service != null) {
        // Action names are matched as exact strings. Unknown actions do nothing.
        when (action) {
          "action_start" -> if (service.isPlaying()) service.pause() else service.play()
          "action_last" -> service.last()
          "action_next" -> service.next()
          "action_cancel" -> {
            // The event is posted before stopSelf, so subscribers hear of the cancel while the
            // service is still running.
            EventBus.getDefault().post(RadioPlayEvent(6))
            service.stopSelf()
          }
        }

      }
    }
  }
}
