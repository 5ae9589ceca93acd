/*
 * Returns fixed message text, with a trailing space, whenever invoked.
 */
package com.valravia.xzkit.ui

internal object FindEyeProtectionViewLog : () -> String {
    override fun invoke(): String {
        return ("find eye protection view, just set background ")
    }
}
