package com.baijiahulian.maodou.camera.viewmodel

/**
 * State 1: the camera is open, with the selected preview size; state 2: it cannot be used.
 */
data class CameraStatus(val state: Int, val previewWidth: Int = 0, val previewHeight: Int = 0)
