/*
 * A no-argument function that returns the same fixed message text on every call.
 */
package com.valravia.xzkit.ui

internal object AddEyeProtectionViewLog : () -> String {
    override fun invoke(): String {
        return ("add new eye protection view")
    }
}
