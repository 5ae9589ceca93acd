package com.baijiahulian.maodou.camera.common

import android.app.Application
import android.content.Context
import android.hardware.camera2.CameraManager

/**
 * The camera module's entry, set up once by the application: it holds the system camera service.
 */
class CameraManager2 {
    var cameraManager: CameraManager? = null
        private set

    fun init(application: Application) {
        cameraManager = application.getSystemService(Context.CAMERA_SERVICE) as CameraManager?
    }

    companion object {
        val instance by lazy { CameraManager2() }
    }
}
