/*
 * Feeds accelerometer events to an OrientationLiveData built from shadow camera characteristics
 * and records each rotation it emits. rotations sets the lens facing and sensor orientation and
 * observes forever. It then sends three gravity vectors and idles the main looper after each, so
 * every emission is seen in order.
 */
package com.example.android.camera.utils

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.hardware.camera2.CameraCharacteristics
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.SensorEventBuilder

@RunWith(RobolectricTestRunner::class)
class OrientationLiveDataTest {
    private val context = RuntimeEnvironment.getApplication()
    private val sensors = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    private val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER).also { shadowOf(sensors).addSensor(it) }

    private fun rotations(facing: Int, sensorOrientation: Int): List<Int> {
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        Shadow.extract<ShadowCameraCharacteristics>(characteristics).apply {
            set(CameraCharacteristics.LENS_FACING, facing)
            set(CameraCharacteristics.SENSOR_ORIENTATION, sensorOrientation)
        }
        val seen = mutableListOf<Int>()
        // observeForever needs no lifecycle owner, so the data is active and emitting from the
        // first event.
        OrientationLiveData(context, characteristics).observeForever { seen.add(it) }
        // Gravity along the device's y axis (held upright), then along -x (turned to its side).
        for (gravity in listOf(floatArrayOf(0f, 9.8f, 0f), floatArrayOf(-9.8f, 0f, 0f), floatArrayOf(-9.7f, 0.1f, 0f))) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, gravity).build())
            shadowOf(Looper.getMainLooper()).idle()
        }
        return seen
    }

    @Test
    fun framesTurnByTheSensorAngleAndTheDeviceAngleMirroredForTheFrontLens() {
        // The same position twice gives one value.
        assertEquals(listOf(270, 0), rotations(CameraCharacteristics.LENS_FACING_FRONT, 270))
        assertEquals(listOf(90, 0), rotations(CameraCharacteristics.LENS_FACING_BACK, 90))
    }
}
