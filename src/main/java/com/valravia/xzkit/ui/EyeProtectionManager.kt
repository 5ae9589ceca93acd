/*
 * Holds the eye protection settings. These are an enabled flag read from a key-value store, a
 * paint whose colour matrix weakens blue, and a translucent warm overlay colour. The private
 * constructor and the companion that extends the class leave one shared instance, reached as
 * EyeProtectionManager.
 */
package com.valravia.xzkit.ui

import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import com.valravia.xzkit.core.app.ApplicationHolder
import com.valravia.xzkit.core.storage.DelegatingStorage
import com.valravia.xzkit.core.storage.MmkvStorage

internal open class EyeProtectionManager private constructor() {

    /**
     * The store is built when the instance initialises, so ApplicationHolder must already supply
     * the application before EyeProtectionManager is first touched.
     */
    private val storage: DelegatingStorage =
            DelegatingStorage(delegate = MmkvStorage(ApplicationHolder.getApplication(), "prefs_eye_protection"))

    /**
     * Read once, when the instance is built.
     */
    private var eyeProtectionEnabled: Boolean = storage.getBoolean2("xz.prefs.eye.protection", false)

    /**
     * Each output channel is a matrix row times (R,G,B,A,1). For example, a pixel with blue 200
     * comes out with blue 160, while red, green and alpha pass through unchanged.
     */
    private var filterPaint = Paint().apply {
        colorFilter = ColorMatrixColorFilter(
                ColorMatrix(
                        floatArrayOf( // keeps red and green, dims blue to 80%
                                1f, 0f, 0f, 0f, 0f,
                                0f, 1f, 0f, 0f, 0f,
                                0f, 0f, 0.8f, 0f, 0f,
                                0f, 0f, 0f, 1f, 0f
                        )
                )
        )
    }

    /**
     * An alpha of 51 out of 255 is about 20% opacity, so the content stays visible under the tint.
     */
    private var overlayColor = Color.argb(51, 255, 191, 28) //RGBA:255,191,28

    fun isEnabled(): Boolean {
        return eyeProtectionEnabled
    }

    /**
     * Extending its own class makes the companion the single instance; it can call the private
     * constructor because it is declared inside the class.
     */
    companion object : EyeProtectionManager()
}
