package com.example.android.camera.utils

import android.hardware.camera2.CameraCharacteristics
import android.util.DisplayMetrics
import android.util.Size
import android.view.Display
import kotlin.math.max
import kotlin.math.min

/**
 * The largest output size of the camera for [targetClass] that fits both the wanted size
 * ([width] x [height]) and the screen, long edge against long edge; the smallest one when none
 * fits; 0 x 0 when the camera lists none.
 */
fun <T> getPreviewOutputSize(
    width: Int,
    height: Int,
    display: Display,
    characteristics: CameraCharacteristics,
    targetClass: Class<T>
): Size {
    val metrics = DisplayMetrics().also { display.getRealMetrics(it) }
    val maxLong = min(max(width, height), max(metrics.widthPixels, metrics.heightPixels))
    val maxShort = min(min(width, height), min(metrics.widthPixels, metrics.heightPixels))
    val sizes = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
        ?.getOutputSizes(targetClass)
        ?.sortedByDescending { it.width * it.height }
    if (sizes.isNullOrEmpty()) return Size(0, 0)
    return sizes.firstOrNull { max(it.width, it.height) <= maxLong && min(it.width, it.height) <= maxShort }
        ?: sizes.last()
}
