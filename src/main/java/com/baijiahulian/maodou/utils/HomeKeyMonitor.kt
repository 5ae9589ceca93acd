/*
 * Reports when the app is pushed away by the home key or by the screen turning off. It registers a
 * broadcast receiver per activity for screen-off and close-system-dialogs intents. Each receiver
 * forwards to dispatchSystemEvent, which filters the intent and calls the listener. Receivers are
 * kept in a map keyed by context, so unregisterHomeKeyListener can find and unregister the one for
 * that context.
 */
package com.baijiahulian.maodou.utils

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.growingio.android.sdk.autoburry.VdsAgent

/**
 * 监听是否点击了home键将客户端推到后台
 */
object HomeKeyMonitor {

    /**
     * Holds at most one receiver per context; registering the same context again overwrites the
     * stored entry.
     */
    private val receivers = HashMap<Context, BroadcastReceiver>()

    fun registerHomeKeyListener(context: Activity, listener: ScreenEventListener) {
        val mHomeKeyReceiver = HomeKeyReceiver(listener)
        val homeFilter = IntentFilter()
        homeFilter.addAction(Intent.ACTION_SCREEN_OFF)
        homeFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        //注册广播
        context.registerReceiver(mHomeKeyReceiver, homeFilter)
        receivers.put(context, mHomeKeyReceiver)
    }

    fun unregisterHomeKeyListener(context: Context) {
        if (!receivers.isEmpty()) {
            val receiver = receivers.get(context)
            if(receiver==null){
                return
            }
            context.unregisterReceiver(receiver)
            // Map.remove(key, value) is only available from API 24; both branches drop the same
            // entry because the value was just read for this key.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                receivers.remove(context, receiver)
            } else {
                receivers.remove(context)
            }
        }
    }

    fun dispatchSystemEvent(intent: Intent?, context: Context, listener: ScreenEventListener) {
        val action = intent?.action
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS == action) {
            //常量写死了
            val reason = intent?.getStringExtra("reason")
            // Only the homekey reason triggers the callback; other dialog-closing reasons are
            // ignored.
            if (reason != null && reason == "homekey") {
                listener.onScreenEvent()
            }
        } else if (Intent.ACTION_SCREEN_OFF == action) {
            listener.onScreenEvent()
        }
    }


    interface ScreenEventListener {

        fun onScreenEvent()
    }

    /**
     * 广播接收者
     */
    class HomeKeyReceiver(private val listener: ScreenEventListener) : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent?) {
            VdsAgent.onBroadcastReceiver(this, context, intent)
            dispatchSystemEvent(intent, context, listener)
        }
    }
}
