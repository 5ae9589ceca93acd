package com.baijiahulian.maodou.camera.utils

import android.media.Image
import java.nio.ByteBuffer

object ImageUtils {
    /** Planar: all Y, then all U, then all V (FFmpeg's yuv420p). */
    const val COLOR_FORMAT_I420 = 1

    /** All Y, then V and U interleaved. */
    const val COLOR_FORMAT_NV21 = 2

    /**
     * Copies a YUV_420_888 image into one tightly packed array (width x height x 3 / 2 bytes),
     * whatever the row and pixel strides of its planes, and closes the image.
     */
    fun imageToByteArray(image: Image, colorFormat: Int): ByteArray {
        try {
            val width = image.width
            val height = image.height
            val ySize = width * height
            val chromaWidth = width / 2
            val chromaHeight = height / 2
            val out = ByteArray(ySize + 2 * chromaWidth * chromaHeight)
            val planes = image.planes
            copyPlane(planes[0], width, height, out, 0, 1)
            if (colorFormat == COLOR_FORMAT_NV21) {
                copyPlane(planes[2], chromaWidth, chromaHeight, out, ySize, 2)
                copyPlane(planes[1], chromaWidth, chromaHeight, out, ySize + 1, 2)
            } else {
                copyPlane(planes[1], chromaWidth, chromaHeight, out, ySize, 1)
                copyPlane(planes[2], chromaWidth, chromaHeight, out, ySize + chromaWidth * chromaHeight, 1)
            }
            return out
        } finally {
            // The reader holds only a few images; each must be given back.
            image.close()
        }
    }

    private fun copyPlane(plane: Image.Plane, width: Int, height: Int, out: ByteArray, offset: Int, outStep: Int) {
        val buffer: ByteBuffer = plane.buffer
        val rowStride = plane.rowStride
        val pixelStride = plane.pixelStride
        var pos = offset
        for (row in 0 until height) {
            val rowStart = row * rowStride
            if (pixelStride == 1 && outStep == 1) {
                buffer.position(rowStart)
                buffer.get(out, pos, width)
                pos += width
            } else {
                for (col in 0 until width) {
                    out[pos] = buffer.get(rowStart + col * pixelStride)
                    pos += outStep
                }
            }
        }
    }
}
