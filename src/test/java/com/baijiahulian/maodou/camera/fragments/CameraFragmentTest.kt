/*
 * Runs CameraFragment against fake camera hardware under Robolectric. addCamera registers cameras
 * with chosen facings and output sizes, ShadowFinderView gives the view finder a surface, and
 * ShadowFrameReader turns every frame posted to the fragment's reader into a PaddedFrame image.
 * Each test fires surfaceCreated on the finder's holder callbacks, waits for the view model's
 * camera state, posts frames onto the reader's surface until the raw .yuv file reaches its
 * expected size, then stops recording and checks the last FFmpeg command. waitFor drives the main
 * looper while polling, with a ten-second limit.
 */
package com.baijiahulian.maodou.camera.fragments

import android.content.Context
import android.graphics.ImageFormat
import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.Image
import android.media.ImageReader
import android.os.Looper
import android.util.Size
import android.view.SurfaceHolder
import android.view.SurfaceView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.baijiahulian.maodou.camera.R
import com.baijiahulian.maodou.camera.utils.PaddedFrame
import com.baijiahulian.maodou.camera.viewmodel.BaseCameraViewModel
import com.baijiahulian.maodou.camera.viewmodel.CameraAction
import com.baijiahulian.maodou.camera.viewmodel.CameraStatus
import com.arthenica.mobileffmpeg.Config
import com.baijiahulian.maodou.course.SessionPlayer
import com.baijiahulian.maodou.course.question.v3.view.QVideoReadPoemContainerView
import com.baijiahulian.maodou.utils.FileUtils2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config as RoboConfig
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowImageReader
import org.robolectric.shadows.ShadowSurfaceView
import org.robolectric.shadows.StreamConfigurationMapBuilder
import java.io.File

/** The view finder's holder with a surface to draw on (Robolectric's own holder has none). */
@Implements(SurfaceView::class)
class ShadowFinderView : ShadowSurfaceView() {
    /**
     * An 8 x 8 ImageReader, used only because it supplies a real Surface that the holder can
     * return.
     */
    private val surface = ImageReader.newInstance(8, 8, ImageFormat.YUV_420_888, 1).surface
    /**
     * Delegates every other SurfaceHolder call to the shadow's fakeSurfaceHolder, so callbacks the
     * fragment registers land there, where the tests find and fire them.
     */
    private val holder by lazy { object : SurfaceHolder by fakeSurfaceHolder {
        override fun getSurface() = this@ShadowFinderView.surface
        /**
         * The frame size matches the reader behind the surface.
         */
        override fun getSurfaceFrame() = Rect(0, 0, 8, 8)
    } }

    /**
     * Replaces SurfaceView.getHolder, so the fragment gets this holder and its surface.
     */
    @Implementation
    override fun getHolder(): SurfaceHolder = holder
}

/** Each frame the camera puts on the reader's surface comes out as a YUV image of the reader's size. */
@Implements(ImageReader::class)
class ShadowFrameReader : ShadowImageReader() {
    /**
     * The real reader this shadow is attached to; its width and height size every image.
     */
    @RealObject
    lateinit var reader: ImageReader
    /**
     * Counts images per reader; the first image gets 1, and each acquire call advances it.
     */
    private var frames = 0

    @Implementation
    fun acquireNextImage(): Image = PaddedFrame(reader.width, reader.height, ++frames)

    /**
     * Latest behaves as next, so no posted frame is skipped and each one yields exactly one image.
     */
    @Implementation
    fun acquireLatestImage(): Image = acquireNextImage()
}

/** A camera [id] facing [facing] with the given output sizes. */
fun addCamera(id: String, facing: Int, vararg sizes: Size) {
    val map = StreamConfigurationMapBuilder.newBuilder()
    // Each size is offered in both YUV_420_888 and PRIVATE formats.
    sizes.forEach { map.addOutputSize(ImageFormat.YUV_420_888, it).addOutputSize(ImageFormat.PRIVATE, it) }
    val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
    val shadow = Shadow.extract<ShadowCameraCharacteristics>(characteristics)
    shadow.set(CameraCharacteristics.LENS_FACING, facing)
    shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 270)
    shadow.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
        intArrayOf(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE))
    shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build())
    // Registering with the shadow of the application's CameraManager puts the camera in the list
    // the fragment sees; each test adds its own cameras.
    val manager = RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE) as CameraManager
    shadowOf(manager).addCamera(id, characteristics)
}

/**
 * An 800 x 600 dp landscape screen, with both shadows installed for every test in the class.
 */
@RunWith(RobolectricTestRunner::class)
@RoboConfig(qualifiers = "w800dp-h600dp", shadows = [ShadowFinderView::class, ShadowFrameReader::class])
class CameraFragmentTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Closes any session that SessionPlayer opened, as theVideoReadingOfASessionRecordsTheChild
     * does.
     */
    @After
    fun tearDown() = SessionPlayer.closeSessions()

    /**
     * Polls condition; each round idles the main looper so posted work runs, then sleeps 10 ms to
     * let background threads progress, and throws IllegalStateException naming what after 10 s.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** The camera puts [count] frames on the reader's surface; they are written to [raw]. */
    private fun record(fragment: CameraFragment, count: Int, raw: File) {
        // The reader is private to the fragment, so it is read by reflection.
        val reader = CameraFragment::class.java.getDeclaredField("imageReader")
            .apply { isAccessible = true }.get(fragment) as ImageReader
        // Locking and posting an empty canvas counts as one camera frame; the shadow reader then
        // hands the fragment an image.
        repeat(count) { reader.surface.apply { unlockCanvasAndPost(lockCanvas(null)) } }
        // YUV 4:2:0 takes 1.5 bytes a pixel, so each 640 x 480 frame adds 460800 bytes: 921600 for
        // 2 frames, 1382400 for 3. Both recording tests use a 640 x 480 size.
        waitFor("$count frames") { raw.length() == count * 640L * 480 * 3 / 2 }
    }

    private fun launch(): Pair<CameraFragment, BaseCameraViewModel> {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = CameraFragment()
        // commitNow, so the fragment's view exists when launch returns.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // The view model is taken from the activity's store.
        return fragment to ViewModelProvider(activity).get(BaseCameraViewModel::class.java)
    }

    /** The session's video reading holds the camera; its recording goes to the question's file. */
    @Test
    fun theVideoReadingOfASessionRecordsTheChild() {
        addCamera("1", CameraCharacteristics.LENS_FACING_FRONT, Size(640, 480))
        SessionPlayer.login()
        val activity = SessionPlayer.openSession(104, 1)
        val reading = SessionPlayer.question(activity) as QVideoReadPoemContainerView
        // The session activity hosts its CameraFragment in fragment_container.
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as CameraFragment
        val finder = fragment.requireView().findViewById<SurfaceView>(R.id.view_finder)!!
        Shadow.extract<ShadowFinderView>(finder).fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(finder.holder) }
        // State 1 is the value the last test reports together with the chosen size.
        waitFor("camera status") { activity.getCameraViewModel().getCameraState().value?.state == 1 }

        val question = reading.sessionV3.questionList[0]
        reading.startRecordVideo(question)
        // The raw frames go next to the question's video path with ".yuv" appended; its existence
        // marks the start of recording.
        val raw = File(FileUtils2.getOriginalVideoPath(question) + ".yuv")
        waitFor("recording") { raw.exists() }
        record(fragment, 2, raw)
        reading.stopRecordVideo(0)
        // The raw file disappears once encoding has run.
        waitFor("encoding") { !raw.exists() }
        assertTrue(Config.getLastCommandOutput().endsWith(" ${FileUtils2.getOriginalVideoPath(question)}"))
    }

    @Test
    fun withoutALandscapeFrontCameraTheViewIsToldTheCameraCannotBeUsed() {
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK, Size(1280, 720))
        // The only front camera is portrait (720 wide, 1280 high), so no landscape front size
        // exists and the state becomes 2.
        addCamera("1", CameraCharacteristics.LENS_FACING_FRONT, Size(720, 1280))
        val viewModel = launch().second
        waitFor("camera status") { viewModel.getCameraState().value != null }
        assertEquals(CameraStatus(2), viewModel.getCameraState().value)
    }

    @Test
    fun frontCameraOpensAndRecordsUntilPreview() {
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK, Size(320, 240))
        // Front sizes include ones too small and one portrait, so only 640 x 480 and 1280 x 720
        // are landscape candidates.
        addCamera("1", CameraCharacteristics.LENS_FACING_FRONT, Size(176, 144), Size(240, 320), Size(640, 480), Size(1280, 720))
        val (fragment, viewModel) = launch()

        // Two ready signals: the surface and the view's ready action.
        val finder = fragment.requireView().findViewById<SurfaceView>(R.id.view_finder)!!
        Shadow.extract<ShadowFinderView>(finder).fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(finder.holder) }
        viewModel.sendAction(CameraAction(100))
        waitFor("camera status") { viewModel.getCameraState().value != null }
        // The narrowest landscape front size of at least 185 x 154 dp.
        assertEquals(CameraStatus(1, 640, 480), viewModel.getCameraState().value)

        val video = File(folder.root, "read/1.mp4")
        val raw = File(video.path + ".yuv")
        // Action 2 starts recording to the given path; the "read" folder does not exist yet.
        viewModel.sendAction(CameraAction(2, video.path))
        waitFor("recording") { raw.exists() }
        record(fragment, 3, raw)

        // Action 0 ends recording; encoding then removes the raw file.
        viewModel.sendAction(CameraAction(0))
        waitFor("encoding") { !raw.exists() }
        val command = Config.getLastCommandOutput()
        // The -s argument carries the chosen 640 x 480 frame size into the FFmpeg command.
        assertTrue(command, command.contains("-s 640x480 ") && command.endsWith(" ${video.path}"))
    }
}
