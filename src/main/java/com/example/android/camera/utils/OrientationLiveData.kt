package com.example.android.camera.utils

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.view.OrientationEventListener
import androidx.lifecycle.LiveData

/**
 * The rotation (0, 90, 180 or 270) that turns the camera's frames upright for the way the device is
 * held now: the sensor's mounting angle combined with the device's angle, mirrored for a front lens.
 * Listens to the orientation sensor only while observed; a value is posted only when it changes.
 */
class OrientationLiveData(
    context: Context,
    private val characteristics: CameraCharacteristics
) : LiveData<Int>() {

    private val listener = object : OrientationEventListener(context.applicationContext) {
        override fun onOrientationChanged(orientation: Int) {
            if (orientation == ORIENTATION_UNKNOWN) return
            val rotation = relativeRotation(((orientation + 45) / 90 % 4) * 90)
            if (rotation != value) postValue(rotation)
        }
    }

    private fun relativeRotation(deviceRotation: Int): Int {
        val sensor = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 0
        val sign = if (characteristics.get(CameraCharacteristics.LENS_FACING) ==
                CameraCharacteristics.LENS_FACING_FRONT) 1 else -1
        return (sensor + deviceRotation * sign + 360) % 360
    }

    override fun onActive() {
        super.onActive()
        listener.enable()
    }

    override fun onInactive() {
        super.onInactive()
        listener.disable()
    }
}
