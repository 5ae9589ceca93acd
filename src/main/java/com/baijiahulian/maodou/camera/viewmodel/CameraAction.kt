package com.baijiahulian.maodou.camera.viewmodel

/**
 * What the camera fragment is asked to do: 0 preview, 1 record, 2 record with preview, 100 the
 * view's ready signal. [path] is the video file for the two recording types.
 */
data class CameraAction(val type: Int, val path: String = "")
