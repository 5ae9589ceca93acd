/*
 * Builds a message that names the activity and the hardware acceleration flag fixed at
 * construction. It also includes the manager's enabled flag, read only when invoked.
 */
package com.valravia.xzkit.ui

import android.app.Activity

internal class AttachEyeProtectionLog(val manager: EyeProtectionManager, val activity: Activity, private val isUseHardwareAccelerate: Boolean) : () -> String {
    override fun invoke(): String {
        return "attach eye protection $activity, enable = ${manager.isEnabled()} isUseHardwareAccelerate = $isUseHardwareAccelerate"
    }
}
