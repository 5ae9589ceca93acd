/*
 * Checks two steps of recording camera frames. PaddedFrame builds a small YUV_420_888 image whose
 * rows carry four padding bytes and whose chroma planes step two bytes per sample, with every
 * byte's value derived from its position, so packed output can be compared byte by byte. The first
 * test packs such images as I420 and NV21. The second feeds packed frames to FfmpegMediaUtils
 * between start and stop, waits for the raw file to disappear, and inspects the FFmpeg command
 * line.
 */
package com.baijiahulian.maodou.camera.utils

import android.graphics.ImageFormat
import android.media.Image
import com.arthenica.mobileffmpeg.Config
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.nio.ByteBuffer

/** A camera frame as the reader hands it over: padded rows, chroma interleaved (pixel stride 2). */
class PaddedFrame(private val w: Int, private val h: Int, private val seed: Int) : Image() {
    /**
     * Set only by close, so a test can see whether the converter released the image.
     */
    var closed = false
    /**
     * getBuffer wraps the array anew on each call, so every caller gets a buffer positioned at
     * zero.
     */
    private fun plane(rowStride: Int, pixelStride: Int, bytes: ByteArray): Plane = object : Plane() {
        override fun getRowStride() = rowStride
        override fun getPixelStride() = pixelStride
        override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(bytes)
    }
    // Y at row r, column c is seed + r * 16 + c; U is 100 + n, V is 200 + n for chroma sample n.
    private val planes = arrayOf(
        plane(w + 4, 1, ByteArray((w + 4) * h) { (seed + it / (w + 4) * 16 + it % (w + 4)).toByte() }),
        plane(w + 4, 2, ByteArray((w + 4) * h / 2) { (100 + it / (w + 4) * w / 2 + it % (w + 4) / 2).toByte() }),
        plane(w + 4, 2, ByteArray((w + 4) * h / 2) { (200 + it / (w + 4) * w / 2 + it % (w + 4) / 2).toByte() }))
    override fun getFormat() = ImageFormat.YUV_420_888
    override fun getWidth() = w
    override fun getHeight() = h
    override fun getTimestamp() = 0L
    override fun getTransform() = 0
    override fun getScalingMode() = 0
    override fun getPlanes() = planes
    override fun close() { closed = true }
}

@RunWith(RobolectricTestRunner::class)
class RecorderFramesTest {
    /**
     * Converts ints with toByte, so 200 and 201 wrap to negative bytes exactly as they do in
     * PaddedFrame's planes.
     */
    private fun bytes(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }

    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun framesArePackedAsI420OrNv21AndTheImageIsGivenBack() {
        val image = PaddedFrame(4, 2, 0)
        val i420 = ImageUtils.imageToByteArray(image, ImageUtils.COLOR_FORMAT_I420)
        assertTrue(image.closed)
        // For a 4x2 frame the padding columns are skipped: Y gives 0,1,2,3 and 16,17,18,19, then
        // the U samples at columns 0 and 2 give 100 and 101, then V gives 200 and 201. That is 12
        // bytes, width times height times 3/2.
        assertArrayEquals(bytes(0, 1, 2, 3, 16, 17, 18, 19, 100, 101, 200, 201), i420)
        val nv21 = ImageUtils.imageToByteArray(PaddedFrame(4, 2, 0), ImageUtils.COLOR_FORMAT_NV21)
        // NV21 keeps the same Y and interleaves chroma V first: 200, 100, 201, 101.
        assertArrayEquals(bytes(0, 1, 2, 3, 16, 17, 18, 19, 200, 100, 201, 101), nv21)
    }

    @Test
    fun recordingHandsItsFramesToFfmpegTurnedByTheLatestOrientation() {
        val output = File(folder.root, "works/read.mp4")
        val raw = File(output.path + ".yuv")
        val recorder = FfmpegMediaUtils().apply { setVideoSize(4, 2); setOutputPath(output.path) }
        recorder.encodeFrame(ByteArray(12), 1)       // not started: dropped
        recorder.start()
        try {
            // After start, a buffer of 8 bytes is rejected because a 4x2 frame packs to 12.
            recorder.encodeFrame(ByteArray(8), 1)
            throw AssertionError("a frame of the wrong size was taken")
        } catch (expected: IllegalArgumentException) {
        }
        for (n in 1L..3L) recorder.encodeFrame(ImageUtils.imageToByteArray(PaddedFrame(4, 2, n.toInt()), 1), n)
        // Three accepted frames of 12 bytes each are appended to the .yuv file beside the output
        // path: 36 bytes.
        assertEquals(36L, raw.length())
        // Set after the frames and before stop; the transpose=2 checked below shows this 270 is
        // the value stop uses.
        recorder.setOrientation(270)
        recorder.stop()

        val deadline = System.currentTimeMillis() + 10000
        // FFmpeg runs after stop without blocking the test, so the test polls for up to ten
        // seconds for the raw file to be removed.
        while (raw.exists() && System.currentTimeMillis() < deadline) Thread.sleep(10)
        assertFalse("raw frames are removed once FFmpeg has run", raw.exists())
        val command = Config.getLastCommandOutput()
        assertTrue(command, command.contains("-f rawvideo -pix_fmt yuv420p -s 4x2 "))
        // The raw file is the input, and the orientation of 270 becomes the filter transpose=2.
        assertTrue(command, command.contains(" -i ${raw.absolutePath} -vf transpose=2 "))
        assertTrue(command, command.endsWith(" ${output.path}"))

        // A recording that got no frame leaves nothing behind and runs nothing.
        recorder.start()
        recorder.stop()
        assertFalse(raw.exists())
        // An unchanged last command output shows that no FFmpeg run followed the empty recording.
        assertEquals(command, Config.getLastCommandOutput())
    }
}
