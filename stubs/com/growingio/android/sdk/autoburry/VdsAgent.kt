// Stand-in for the GrowingIO auto-track agent (com.growingio.android.sdk.autoburry.VdsAgent), an
// analytics SDK whose hooks its build plugin inserts into callbacks. Here the hooks record nothing.
package com.growingio.android.sdk.autoburry

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

object VdsAgent {
    @JvmStatic
    fun onBroadcastReceiver(receiver: BroadcastReceiver, context: Context?, intent: Intent?) {}
}
