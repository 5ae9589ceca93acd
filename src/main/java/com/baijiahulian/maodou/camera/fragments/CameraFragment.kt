/*
 * Picks a front camera size, opens that camera through Camera2, shows its preview on a SurfaceView
 * and feeds YUV frames from an ImageReader into an FfmpegMediaUtils encoder. onViewCreated lists
 * and chooses a size, then registers a surface callback and a view-model observer. Each of these
 * calls updatePreviewSize, and only the second call goes on to initializeCamera. initializeCamera
 * opens the device, builds one session that holds both the preview surface and the reader surface,
 * and reports the result to the shared view model. View-model actions then switch the session's
 * repeating request between preview only, record only, and record plus preview, while isPreviewing
 * decides whether reader frames are encoded or dropped.
 */
package com.baijiahulian.maodou.camera.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.ImageFormat
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult
import android.media.ImageReader
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.util.Size
import android.view.LayoutInflater
import android.view.Surface
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.baijiahulian.maodou.camera.R
import com.baijiahulian.maodou.camera.utils.FfmpegMediaUtils
import com.baijiahulian.maodou.camera.utils.AutoFitSurfaceView
import com.baijiahulian.maodou.camera.utils.ImageUtils
import com.baijiahulian.maodou.camera.viewmodel.BaseCameraViewModel
import com.baijiahulian.maodou.camera.viewmodel.CameraAction
import com.baijiahulian.maodou.camera.viewmodel.CameraStatus
import com.ixtavan.ei.common.utils.LoganUtils
import com.example.android.camera.utils.OrientationLiveData
import com.example.android.camera.utils.getPreviewOutputSize
import com.growingio.android.sdk.autoburry.VdsAgent
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * 视频录制 实现类
 */
class CameraFragment : Fragment() {

    companion object {
        private val TAG = CameraFragment::class.java.simpleName
        /**
         * These live in the companion object, so every instance of the fragment shares them; they
         * hold the chosen camera size, rounded down to even numbers.
         */
        private var previewWidth = -1
        private var previewHeight = -1
    }

    /**
     * Stays null when the camera does not list YUV_420_888 as an output; requests then target the
     * preview surface alone.
     */
    private var imageReader: ImageReader? = null

    private lateinit var viewFinder: AutoFitSurfaceView   //展示预览的View
    private lateinit var camera: CameraDevice //代表一个Camera设备
    private var captureSession: CameraCaptureSession? = null  //拍照收集相机数据的session
    private var previewRequest: CaptureRequest? = null
    private var recordAndPreviewRequest: CaptureRequest? = null
    /**
     * Running frame index passed to encodeFrame; it is reset to 0 whenever preview-only mode drops
     * frames or startPreview runs.
     */
    private var frameCount: Long = 0

    private var orientationLiveData: OrientationLiveData? = null  //监听方向变化
    private var cameraInitialized: Boolean = false //是否已经初始化过相机

    private val viewModel: BaseCameraViewModel by activityViewModels()

    /** Camera相关参数 */
    private var cameraId: String = "" //相机的ID
    /**
     * Size used for the ImageReader, for the encoder and for the getPreviewOutputSize request;
     * onViewCreated overwrites these defaults with the chosen size.
     */
    private var showWidth: Int = 1280
    private var showHeight: Int = 720

    private var videoRecorder = FfmpegMediaUtils()  //视频录制utils
    /**
     * True while only the preview surface is fed; the image listener then discards frames instead
     * of encoding them.
     */
    private val isPreviewing = AtomicBoolean(false)

    /** [NavController] 用于导航跳转*/
    private val navController: NavController by lazy {
        Navigation.findNavController(requireActivity(), R.id.fragment_container)
    }

    /** [CameraManager] 用于拿取各种camera info*/
    private val cameraManager: CameraManager by lazy {
        requireContext().applicationContext.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    }

    /** [CameraCharacteristics] 通过 camera id获取 不同的camera info */
    private val characteristics: CameraCharacteristics? by lazy {
        // Evaluated lazily with whatever cameraId holds at first access, so it must not be read
        // before onViewCreated assigns cameraId. An id the manager rejects, such as the "-1"
        // fallback, turns into null here.
        try {
            cameraManager.getCameraCharacteristics(cameraId)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * The thread is started as soon as the fragment is constructed; every camera callback and the
     * image listener run on its looper through cameraHandler.
     */
    private val cameraThread: HandlerThread = HandlerThread("CameraThread").apply { start() }
    private val cameraHandler: Handler = Handler(cameraThread.looper)

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_camera, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Counts readiness signals: one from surfaceCreated and one from view-model action 100. Both
     * must arrive before the camera opens.
     */
    private val readyCount: AtomicInteger = AtomicInteger(0)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewFinder = view.findViewById<AutoFitSurfaceView>(R.id.view_finder)!!

        val cameraManager =
                requireContext().getSystemService(Context.CAMERA_SERVICE) as CameraManager

        //获取 相机 尺寸，方便预览
        val sizes = listCameraSizes(cameraManager)
        // The list is sorted by ascending width, so selectPreviewSize returns the narrowest
        // matching front size.
        val preSize =
                selectPreviewSize(sizes.sortedWith(compareBy { it.size.width }))

        // Must be set before characteristics is first read at the orientation setup below.
        cameraId = preSize.cameraId

        showWidth = preSize.size.width
        showHeight = preSize.size.height

        previewWidth = preSize.size.width
        previewHeight = preSize.size.height

        LoganUtils.instance.logDebug(TAG, "before showWidth : $showWidth  showHeight : $showHeight  previewWidth : $previewWidth  previewHeight: $previewHeight")

        // The encoder needs even dimensions
        if (showWidth and 1 == 1) {
            showWidth -= 1
        }

        if (showHeight and 1 == 1) {
            showHeight -= 1
        }

        if (previewWidth and 1 == 1) {
            previewWidth -= 1
        }

        if (previewHeight and 1 == 1) {
            previewHeight -= 1
        }

        LoganUtils.instance.logDebug(TAG, "after showWidth : $showWidth  showHeight : $showHeight  previewWidth : $previewWidth  previewHeight: $previewHeight")

        // The surface callback is registered before the characteristics check, so surfaceCreated
        // can still increment readyCount when the check below fails.
        viewFinder.holder?.addCallback(surfaceCallback)

        characteristics?.also {
            orientationLiveData = OrientationLiveData(requireContext(), it).apply {
                observe(viewLifecycleOwner, Observer<Int> { orientation ->
                    LoganUtils.instance.logDebug(TAG, "Orientation changed: $orientation")
                    // Each orientation reported by OrientationLiveData goes straight to the
                    // recorder, which records it for the video it produces.
                    videoRecorder.setOrientation(orientation)
                })
            }
        } ?: run {
            reportCameraError()
            // Returning here skips the view-model observer, so action 100 never arrives and
            // readyCount cannot reach 2 through it.
            return
        }

        (viewModel)?.also {
            LoganUtils.instance.logDebug(
                    CameraFragment.TAG,
                    "view model $viewModel ${it.optLiveData}"
            )
            // Observing with viewLifecycleOwner stops delivery once the view is destroyed.
            it.optLiveData.observe(
                    viewLifecycleOwner,
                    viewModelObserver
            )
        }
    }

    private val viewModelObserver: ViewModelEventObserver = ViewModelEventObserver()

    private inner class ViewModelEventObserver : Observer<CameraAction> {
        override fun onChanged(t: CameraAction) {

            LoganUtils.instance.logDebug(TAG, "getOptLiveData ${t.type} ${t.path}")

            // Type 0 selects preview, 1 record only, 2 record with preview, and 100 is the view
            // model's readiness signal. Any other value is ignored. Work goes to the IO dispatcher
            // so camera calls stay off the main thread.
            when (t.type) {
                0 -> {
                    GlobalScope.launch(Dispatchers.IO) {
                        startPreview()
                    }
                }
                1 -> {
                    GlobalScope.launch(Dispatchers.IO) {
                        startRecording(t.path)
                    }
                }
                2 -> {
                    GlobalScope.launch(Dispatchers.IO) {
                        startRecordingAndPreview(t.path)
                    }
                }
                100 -> {
                    GlobalScope.launch(Dispatchers.IO) {
                        updatePreviewSize()
                    }
                }
            }
        }

    }

    private val surfaceCallback: SurfaceHolder.Callback = object : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) {

            LoganUtils.instance.logDebug(TAG, "surfaceCreated")

            // This is the surface half of the two readiness signals counted by updatePreviewSize.
            updatePreviewSize()
        }

        override fun surfaceChanged(
                holder: SurfaceHolder,
                format: Int,
                width: Int,
                height: Int
        ) {
            LoganUtils.instance.logDebug(TAG, "surfaceChanged")
        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            LoganUtils.instance.logDebug(TAG, "surfaceDestroyed")
        }
    }

    /**
     * 表面和视图模型都就绪后（计数达到 2）才打开相机
     */
    @Synchronized
    private fun updatePreviewSize() {

        LoganUtils.instance.logDebug(TAG, "has all ready ${readyCount.get()}")

        // The first of the two signals only bumps the count from 0 to 1 and returns; the second
        // makes it 2 and continues. onPause resets the count, so both signals must arrive again.
        if (readyCount.incrementAndGet() < 2) return

        val characteristics = this.characteristics ?: run {
            reportCameraError()
            return
        }

        // When the view has no display yet, the result is null and the code below falls back to a
        // 0 x 0 size.
        val previewSize = viewFinder.display?.let {
            getPreviewOutputSize(
                    showWidth,
                    showHeight,
                    it,
                    characteristics,
                    SurfaceHolder::class.java
            )
        }

        // Posted to the view's thread because this method can run on an IO coroutine (action 100),
        // and view sizing must happen on the UI thread. Nothing runs if the view is already gone.
        view?.post {
            LoganUtils.instance.logDebug(
                    TAG,
                    "View finder size: ${viewFinder.width} x ${viewFinder.height}"
            )

            LoganUtils.instance.logDebug(TAG, "Selected preview size: $previewSize")

            viewFinder.setAspectRatio(previewSize?.width ?: 0, previewSize?.height ?: 0)

            initializeCamera(previewSize?.width ?: 0, previewSize?.height ?: 0)
        }

    }

    /**
     * 打开相机，准备 ImageReader 和预览会话
     */
    @Synchronized
    private fun initializeCamera(previewWidth: Int, previewHeight: Int) = lifecycleScope.launch(Dispatchers.Main) {
        try {
            // Suspends until the StateCallback resolves. Failures from onError or onDisconnected
            // arrive as RuntimeException, and a refused open arrives as CameraAccessException;
            // both are reported as status 2.
            camera = openCamera(cameraManager, cameraId, cameraHandler)
        } catch (e: CameraAccessException) {
            LoganUtils.instance.logDebug(TAG, "open camera error ${e.message}")
            reportCameraError()
            return@launch
        } catch (e: RuntimeException) {
            LoganUtils.instance.logDebug(TAG, "open camera error ${e.message}")
            reportCameraError()
            return@launch
        }

        val map = cameraManager.getCameraCharacteristics(cameraId)
                .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
        if (map != null && map.isOutputSupportedFor(ImageFormat.YUV_420_888)) {
            // The reader uses the even showWidth x showHeight size with room for 3 images,
            // matching the size given to the encoder at the end of this coroutine.
            imageReader = ImageReader.newInstance(showWidth, showHeight, ImageFormat.YUV_420_888, 3)
        }

        imageReader?.setOnImageAvailableListener(ImageReader.OnImageAvailableListener { reader ->
            if (isPreviewing.get()) {
                LoganUtils.instance.logDebug(TAG, "image available stop")
                reader?.acquireLatestImage()?.close()
                frameCount = 0L
                return@OnImageAvailableListener
            }
            val image = reader.acquireNextImage()
            // The index is incremented before encoding, so the first encoded frame after a reset
            // gets index 1.
            frameCount++
            val bytes = ImageUtils.imageToByteArray(image, 1)
            try {
                // Encoding errors are logged and that frame is skipped; the listener keeps running
                // for the following frames.
                videoRecorder.encodeFrame(bytes, frameCount)
            } catch (e: Exception) {
                e.printStackTrace()
                LoganUtils.instance.logDebug("VideoEncoder", "encoder error : ${e.message}")
            }
        }, cameraHandler)

        try {
            createCameraPreviewSession()
        } catch (e: Exception) {
            LoganUtils.instance.logDebug(TAG, "create session error ${e.message}")
            reportCameraError()
            return@launch
        }

        // The recorder is stopped before it is resized, so a later start() uses the size of this
        // session.
        videoRecorder.stop()
        videoRecorder.setVideoSize(showWidth, showHeight)
        // Only reached after the session and both prebuilt requests exist; cameraInitialized
        // becomes true here, which unlocks the start methods.
        reportCameraOpened(previewWidth, previewHeight)
    }

    private suspend fun createCameraPreviewSession() {
        // The session must list every surface that any later request targets. That is why both the
        // preview surface and the reader surface (when present) are configured here, even for
        // preview-only use.
        val targets = mutableListOf(viewFinder.holder.surface)
        imageReader?.let { targets.add(it.surface) }

        captureSession = createCaptureSession(camera, targets, cameraHandler)
        // The preview and record-plus-preview requests are built once per session; the record-only
        // request is rebuilt on each startRecording call.
        previewRequest = createPreviewRequest().build()
        recordAndPreviewRequest = createRecordAndPreviewRequest().build()
    }

    /**
     * Status 2 tells the view model the camera failed. Clearing cameraInitialized makes the three
     * start methods return without doing anything.
     */
    fun reportCameraError() {
        cameraInitialized = false

        viewModel.updateCameraStatus(
                CameraStatus(2)
        )
    }

    fun reportCameraOpened(width: Int, height: Int) {
        // Status 1 carries the preview size chosen in updatePreviewSize, or 0 x 0 when no display
        // was available.
        cameraInitialized = true

        viewModel.updateCameraStatus(
                CameraStatus(
                        1,
                        width,
                        height
                )
        )
    }

    private fun createPreviewRequest(): CaptureRequest.Builder {
        val builder = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
        LoganUtils.instance.logDebug(TAG, "createPreviewCapture")
        val previewSurface = viewFinder.holder.surface
        LoganUtils.instance.logDebug(TAG, "isValid ${previewSurface.isValid}")
        builder.addTarget(viewFinder.holder.surface)
        return builder
    }

    /**
     * Targets only the reader surface, so while this request repeats, frames go to the encoder and
     * the on-screen preview stops updating.
     */
    private fun createRecordRequest(): CaptureRequest.Builder {
        val builder = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
        LoganUtils.instance.logDebug(TAG, "createRecordCapture")
        imageReader?.also {
            LoganUtils.instance.logDebug(TAG, "add imageReader surface")
            builder.addTarget(it.surface)
        }
        return builder
    }

    private fun createRecordAndPreviewRequest(): CaptureRequest.Builder {
        val builder = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
        LoganUtils.instance.logDebug(TAG, "createRecordAndPreviewCapture")
        builder.addTarget(viewFinder.holder.surface)
        imageReader?.also {
            LoganUtils.instance.logDebug(TAG, "add imageReader surface")
            builder.addTarget(it.surface)
        }
        return builder
    }

    /**
     * 从所有输出支持size 中选择合适的
     */
    private fun selectPreviewSize(sizes: List<CameraInfo>): CameraInfo {

        // The minimums are 185 x 154 dp converted to pixels for this device; a size qualifies only
        // if it is landscape, at least that large, and on a "Front" camera.
        val minWidth: Int = AutoSizeUtils.dp2px(requireContext(), 185f)
        val minHeight: Int = AutoSizeUtils.dp2px(requireContext(), 154f)

        for ((name, id, size, fps, facing) in sizes) {
            if (size.width > size.height &&
                    size.width >= minWidth &&
                    size.height >= minHeight &&
                    facing == "Front") {
                return CameraInfo(name, id, size, fps, facing)
            }
        }

        // Fallback when nothing qualifies: id "-1" makes the characteristics lookup come back
        // null, so onViewCreated reports a camera error.
        return CameraInfo("-1", "-1", Size(0, 0), 0, "")
    }

    @Synchronized
    @Suppress("DEPRECATION")
    fun startRecording(recordPath: String) {

        LoganUtils.instance.logDebug(TAG, "record hasInitCamera $cameraInitialized")

        // Does nothing until initializeCamera has completed; this also covers calls that arrive
        // after onPause closed the camera.
        if (!cameraInitialized) {
            return
        }

        val file = File(recordPath)

        // Any earlier file at the path is removed before the recorder is pointed at it.
        if (file.exists()) {
            file.delete()
        }

        videoRecorder.setOutputPath(recordPath)
        videoRecorder.start()
        // Clearing the flag after start() makes the image listener begin encoding frames into the
        // file that was just opened.
        isPreviewing.set(false)

        try {
            // setRepeatingRequest replaces whatever request was repeating, switching the session
            // to reader-only output; a failure is logged and the recorder stays started.
            captureSession?.setRepeatingRequest(createRecordRequest().build(), null, cameraHandler)
        } catch (e: Exception) {
            e.printStackTrace()
            LoganUtils.instance.logDebug(TAG, "record crash : ${e.message}")
        }

    }

    @Synchronized
    fun startPreview() {

        LoganUtils.instance.logDebug(TAG, "preview  hasInitCamera $cameraInitialized")

        if (!cameraInitialized) {
            return
        }

        // A second preview request while already previewing is ignored, so the recorder is not
        // stopped twice.
        if (isPreviewing.get()) {
            LoganUtils.instance.logDebug(TAG, "当前正在preview")
            return
        }

        // The flag is set before the recorder stops, so the listener drops frames rather than
        // feeding a stopped encoder.
        isPreviewing.set(true)

        videoRecorder.stop()
        frameCount = 0

        try {
            // previewRequest is assigned in createCameraPreviewSession before cameraInitialized
            // can become true.
            captureSession?.setRepeatingRequest(previewRequest!!, null, cameraHandler)
        } catch (e: Exception) {
            e.printStackTrace()
            LoganUtils.instance.logDebug(TAG, "preview crash : ${e.message}")
        }

    }

    @Synchronized
    @Suppress("DEPRECATION")
    fun startRecordingAndPreview(recordPath: String) {

        LoganUtils.instance.logDebug(TAG, "recordAndPreview $recordPath  hasInitCamera $cameraInitialized")

        if (!cameraInitialized) {
            return
        }

        try {
            val file = File(recordPath)

            if (file.exists()) {
                file.delete()
            }

            videoRecorder.setOutputPath(recordPath)

            videoRecorder.start()
            isPreviewing.set(false)
            // The current repeating request is stopped before the combined request is submitted;
            // the recorder has already started by this point.
            captureSession?.stopRepeating()

            // The combined request feeds both the screen and the encoder, and its callback logs
            // capture failures.
            captureSession?.setRepeatingRequest(recordAndPreviewRequest!!, PreviewCaptureCallback(), cameraHandler)
        } catch (e: Exception) {
            e.printStackTrace()
            LoganUtils.instance.logDebug(TAG, "recordAndPreview crash : ${e.message}")
        }


    }

    /**
     * Only onCaptureFailed adds behaviour, logging the failure reason; the other two overrides
     * just call super.
     */
    private class PreviewCaptureCallback : CameraCaptureSession.CaptureCallback() {
        override fun onCaptureCompleted(
                session: CameraCaptureSession,
                request: CaptureRequest,
                result: TotalCaptureResult
        ) {
            super.onCaptureCompleted(session, request, result)
        }

        override fun onCaptureFailed(
                session: CameraCaptureSession,
                request: CaptureRequest,
                failure: CaptureFailure
        ) {
            super.onCaptureFailed(session, request, failure)
            LoganUtils.instance.logDebug(TAG, "onCaptureFailed ${failure.reason}")
        }

        override fun onCaptureStarted(
                session: CameraCaptureSession,
                request: CaptureRequest,
                timestamp: Long,
                frameNumber: Long
        ) {
            super.onCaptureStarted(session, request, timestamp, frameNumber)
        }
    }

    @Synchronized
    private fun closeCamera() {
        try {
            // The flag is cleared first so that start methods queued on the lock return early. The
            // Throwable catch also covers the case where camera was never assigned.
            cameraInitialized = false
            captureSession?.close()
            camera.close()
            imageReader?.close()
        } catch (e: Throwable) {
            LoganUtils.instance.logError(TAG, "Error closing camera , ${e.message}")
        }
    }

    /**
     * Open the [CameraDevice]
     */
    @SuppressLint("MissingPermission")
    private suspend fun openCamera(
            manager: CameraManager,
            cameraId: String,
            handler: Handler
    ): CameraDevice = suspendCancellableCoroutine { cont ->
        manager.openCamera(cameraId, object : CameraDevice.StateCallback() {
            override fun onOpened(device: CameraDevice) {
                // Runs on handler's thread and resumes the coroutine with the opened device.
                cont.resume(device)
            }

            override fun onDisconnected(device: CameraDevice) {
                LoganUtils.instance.logWarn(TAG, "Camera $cameraId has been disconnected")
                val exc = RuntimeException("Camera $cameraId has been disconnected")
                exc.message?.also {
                    LoganUtils.instance.logError(TAG, it)
                }
                if (cont.isActive) cont.resumeWithException(exc)
            }

            override fun onError(device: CameraDevice, error: Int) {
                // Maps the documented StateCallback error codes to short labels for the log
                // message and exception text; other codes become "Unknown".
                val msg = when (error) {
                    CameraDevice.StateCallback.ERROR_CAMERA_DEVICE -> "Fatal (device)"
                    CameraDevice.StateCallback.ERROR_CAMERA_DISABLED -> "Device policy"
                    CameraDevice.StateCallback.ERROR_CAMERA_IN_USE -> "Camera in use"
                    CameraDevice.StateCallback.ERROR_CAMERA_SERVICE -> "Fatal (service)"
                    CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE -> "Maximum cameras in use"
                    else -> "Unknown"
                }
                val exc = RuntimeException("Camera $cameraId error: ($error) $msg")
                exc.message?.also {
                    LoganUtils.instance.logError(TAG, it)
                }
                if (cont.isActive) cont.resumeWithException(exc)
            }
        }, handler)
    }

    /**
     * Starts a [CameraCaptureSession] and returns the configured session (as the result of the
     * suspendCoroutine)
     */
    @Suppress("BlockingMethodInNonBlockingContext")
    private suspend fun createCaptureSession(
            device: CameraDevice,
            targets: List<Surface>,
            handler: Handler
    ): CameraCaptureSession = suspendCoroutine { cont ->

        device.createCaptureSession(targets, object : CameraCaptureSession.StateCallback() {

            override fun onConfigured(session: CameraCaptureSession) {
                LoganUtils.instance.logDebug("VideoEncoder", "createCaptureSession ${Thread.currentThread().id}  ${Thread.currentThread().name}")
                cont.resume(session)
            }

            override fun onConfigureFailed(session: CameraCaptureSession) {
                val exc = RuntimeException("Camera ${device.id} session configuration failed")
                exc.message?.also {
                    LoganUtils.instance.logError(TAG, it)
                }
                cont.resumeWithException(exc)
            }
        }, handler)
    }

    override fun onPause() {

        VdsAgent.onFragmentPause(this)
        super.onPause()

        LoganUtils.instance.logDebug(TAG, "onPause")

        // Resetting the count means both the surface and the view model must signal again before
        // the camera reopens after resume.
        readyCount.set(0)
        isPreviewing.set(false)
        closeCamera()
        // Stopped after the camera closes, so no further reader frames reach the encoder.
        videoRecorder.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // quitSafely lets already-queued camera callbacks finish; after this, cameraHandler can no
        // longer deliver anything.
        cameraThread.quitSafely()
    }

    /**
     * 获取所有相机 支持的 尺寸
     */
    private fun listCameraSizes(manager: CameraManager): MutableList<CameraInfo> {
        val cameraInfo: MutableList<CameraInfo> = mutableListOf()

        // Collect the YUV_420_888 capable output sizes of every backward compatible camera
        manager.cameraIdList.forEach { id ->
            val characteristics = manager.getCameraCharacteristics(id)
            // The `!!` operators throw if a camera leaves out lens facing, capabilities or the
            // stream configuration map.
            val cameraName = getLensFacingName(characteristics.get(CameraCharacteristics.LENS_FACING)!!)

            val capabilities = characteristics.get(
                    CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES
            )!!
            val config = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!
            val streamConfig = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!
            val formats = streamConfig.outputFormats
            // Only backward-compatible cameras that can output YUV_420_888 contribute sizes. The
            // sizes themselves are the ones offered for SurfaceHolder targets.
            if (capabilities.contains(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE)) {
                if (formats.contains(ImageFormat.YUV_420_888)) {
                    val sizes = config.getOutputSizes(SurfaceHolder::class.java)

                    sizes.forEach { size ->
                        val secondsPerFrame = config.getOutputMinFrameDuration(SurfaceHolder::class.java, size) / 1_000_000_000.0
                        val fps = if (secondsPerFrame > 0) (1.0 / secondsPerFrame).toInt() else 0
                        val fpsStr = if (fps > 0) fps.toString() else "N/A"
                        // The label reads like "Front (1) 1280x720 30 FPS"; the last field is the
                        // facing string that selectPreviewSize compares with "Front".
                        val cameraInfo1 = CameraInfo("$cameraName ($id) $size $fpsStr FPS", id, size, fps, cameraName)
                        cameraInfo.add(cameraInfo1)
                        LoganUtils.instance.logDebug(TAG, "support size : $size")
                    }
                }
            }
        }

        return cameraInfo
    }


    /** Converts a lens orientation enum into a human-readable string */
    private fun getLensFacingName(lensFacing: Int): String {
        return when (lensFacing) {
            // "Front" must stay spelled exactly as selectPreviewSize expects it.
            CameraCharacteristics.LENS_FACING_FRONT -> "Front"
            CameraCharacteristics.LENS_FACING_BACK -> "Back"
            CameraCharacteristics.LENS_FACING_EXTERNAL -> "External"
            else -> "Unknown"
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Forwards the visibility change to VdsAgent after the framework handles it.
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser)
    }


    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        VdsAgent.onFragmentHiddenChanged(this, hidden)
    }


    override fun onResume() {
        // Here the VdsAgent hook runs before super.onResume, matching the order used in onPause.
        VdsAgent.onFragmentResume(this)
        super.onResume()
    }


}
