/*
 * Holds a private cached text field and a two-value platform enum.
 */
package com.valravia.xzkit.core.share

object XZShare {
    private var cachedText: String = ""

    enum class Platform {
        WECHAT, CIRCLE
    }
}
