package com.baijiahulian.maodou.camera.fragments

import android.util.Size

/**
 * One output size of one camera: [name] for logs, [facing] as "Front", "Back", "External" or
 * "Unknown".
 */
data class CameraInfo(val name: String, val cameraId: String, val size: Size, val fps: Int, val facing: String)
