/*
 * Builds a message that names the dialog and the manager's enabled flag, which is read at invoke
 * time, not at construction.
 */
package com.valravia.xzkit.ui

import android.app.Dialog

internal class AttachDialogEyeProtectionLog(val manager: EyeProtectionManager, val dialog: Dialog) : () -> String {
    override fun invoke(): String {
        return "attach eye protection to $dialog, enable = ${manager.isEnabled()}"
    }
}
