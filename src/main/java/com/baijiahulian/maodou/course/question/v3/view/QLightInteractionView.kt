/*
 * A timed tap interaction laid over a playing video. A 30 ms timer polls the video position and
 * sends SHOW_QUESTION to the question handler when the position nears the configured time stamp.
 * Once shown, the view plays a start Lottie animation, then a looping one that waits for a touch,
 * then a finish animation. The finish path starts on a tap or when the stop time stamp is reached.
 * onAdd must load the RLightInter rule before the timer runs, because every later step reads its
 * paths, percentages and time stamps. The question ends only when goToNextRunnable has been run
 * twice.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.animation.Animator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.ImageAssetDelegate
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieImageAsset
import com.airbnb.lottie.LottieListener
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.course.manager.BaseRegulation
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.course.question.interfaces.IVideoReadPoemListener
import com.baijiahulian.maodou.course.question.view.BaseQuestionView
import com.baijiahulian.maodou.utils.MediaUtil
import com.valdenix.maodou.poetry.PoetryResources.ViewIds
import com.valdenix.maodou.poetry.R
import java.io.File
import java.io.FileInputStream
import java.util.Timer
import java.util.TimerTask
import me.jessyan.autosize.utils.AutoSizeUtils
import me.jessyan.autosize.utils.ScreenUtils

class QLightInteractionView : BaseQuestionView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    )

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Holds an empty default until initRuleModel replaces it. If the regulation has the wrong
     * type, this default stays and the view is never laid out.
     */
    internal var ruleModel: BaseRegulation.RLightInter = BaseRegulation.RLightInter()
    /**
     * Set as soon as playLottieSuccess starts, so the timer's stop time stamp check does not start
     * the finish path a second time after a tap.
     */
    internal var lottieFinish = false
    var videoReadListener: IVideoReadPoemListener? = null
    /**
     * Guards playLottieStart so repeated showQuestion calls start the start animation only once.
     */
    private var lottieStart = false
    /**
     * Only one timer is kept; startTimer cancels the previous one before replacing it.
     */
    private var timer: Timer? = null

    // 当前播放位置
    @Volatile
    internal var currentPosition: Long = 0

    // 回调计数，第二次回调时结束题目
    @Volatile
    private var flag = 0
    /**
     * Each path into the finish step reaches this twice, and only the second call completes the
     * question. With a tap, audio completion makes flag 1 and the finish animation end makes it 2.
     * At the stop time stamp, the direct call makes it 1 and the animation end makes it 2.
     */
    private var goToNextRunnable: Runnable? = Runnable {
        flag++
        if (flag == 2) {
            cancelTimer()
            completeQuestionView()
        }
    }

    override fun getType(): Int = 112

    override fun getLayoutId(): Int = R.layout.q_hit_hand_inter_action_view

    override fun onAdd(qPosition: Int, sPosition: Int, delayTime: Long) {
        super.onAdd(qPosition, sPosition, delayTime)
        LoganUtils.instance.logDebug(
            TAG,
            "onAdd-->qPosition :$qPosition sPosition :$sPosition delayTime :$delayTime"
        )
        // Must come before startTimer, because the timer ticks read ruleModel's time stamps.
        initRuleModel(regulation)
        // With qPosition 0 and sPosition 0, no timer starts here; it waits for cloudExitAnimEnd
        // instead.
        if (qPosition > 0 || sPosition != 0) startTimer()
    }

    override fun releaseQuestion() {
        super.releaseQuestion()
        // Stops the ticks so nothing more is posted to questionHandler after release.
        cancelTimer()
    }

    override fun needTips(): Boolean {
        return false
    }

    override fun onActivityResume() {
        super.onActivityResume()
        if (hasRestart && isVideoReadPoemSession) {
            videoReadListener?.reStartQuestion("", -1, false)
        }
    }

    override fun showQuestion() {
        super.showQuestion()
        // Recorded only on the first show, so a repeated showQuestion does not shorten the
        // duration that completeQuestionView reports.
        if (startQuestionTime == 0L) {
            startQuestionTime = System.currentTimeMillis()
        }
        // A clickable root consumes touches that miss the Lottie view, so the mask also blocks
        // taps on the content below it.
        if (ruleModel.qMask) {
            LoganUtils.instance.logDebug(TAG, "\u663e\u793a\u906e\u7f69")
            findViewById<ConstraintLayout>(ViewIds.hitHandRoot).background =
                resources.getDrawable(R.color.color_000000_30, null)
            findViewById<ConstraintLayout>(ViewIds.hitHandRoot).isClickable = true
        }
        // completeQuestionView resumes playback under the same isStopVideo flag.
        if (ruleModel.isStopVideo) videoListener?.stopPlay()
        playLottieStart()
    }

    /**
     * 根据资源包路径获得  序列帧图片本地路径和json描述文件路径
     */
    private fun getLottiePath(zipPath: String?): Pair<String, String> {
        // Either part stays an empty string when nothing matches. Callers then find that File("")
        // does not exist and end the question through completeQuestionView.
        var imagePath = ""
        var jsonPath = ""
        LoganUtils.instance.logDebug(TAG, "path1:$zipPath")
        // zipPath must be non-null, because the !! below throws otherwise. The animation lives in a
        // directory named like the zip without its extension.
        val path2 = zipPath?.replace(".zip", "")
        LoganUtils.instance.logDebug(TAG, "path2:$path2")
        val lottieDir = File(path2!!)
        if (lottieDir.exists()) {
            val list = lottieDir.listFiles()
            // Matching is by substring. If several entries match, the last one in listFiles order
            // wins.
            for (i in list.indices) {
                if (list[i].isDirectory && list[i].name.contains("images")) {
                    imagePath = list[i].absolutePath
                }
                if (list[i].isFile && list[i].name.contains(".json")) {
                    jsonPath = list[i].absolutePath
                }
            }
        } else {
            LoganUtils.instance.logDebug(TAG, "\u52a8\u6548zip\u4e0d\u5b58\u5728")
        }
        LoganUtils.instance.logDebug(TAG, "imagePath:$imagePath")
        LoganUtils.instance.logDebug(TAG, "jsonPath:$jsonPath")
        return Pair(imagePath, jsonPath)
    }

    private fun playLottie(pair: Pair<String, String>) {
        // Clears the previous delegate first, so image lookups resolve against the current
        // animation's images folder.
        findViewById<LottieAnimationView>(ViewIds.hitHandLottieView).setImageAssetDelegate(null)
        findViewById<LottieAnimationView>(ViewIds.hitHandLottieView).setImageAssetDelegate(object :
            ImageAssetDelegate {
            override fun fetchBitmap(asset: LottieImageAsset?): Bitmap? {
                LoganUtils.instance.logDebug(
                    TAG,
                    "asset?.fileName:  ${asset?.fileName} asset?.id :" + asset?.id
                )
                // Each frame bitmap is loaded as images folder + separator + the asset's file
                // name.
                return BitmapFactory.decodeFile(pair.first + File.separator + asset?.fileName)
            }
        })
        var io: FileInputStream? = null
        try {
            io = FileInputStream(pair.second)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The images folder path is passed as Lottie's cache key. The composition loads
        // asynchronously and is applied and played only in onResult.
        LottieCompositionFactory.fromJsonInputStream(io, pair.first).addListener(object : LottieListener<LottieComposition> {
            override fun onResult(composition: LottieComposition?) {
                // A null composition leaves the view unchanged and starts nothing.
                composition?.let {
                    findViewById<LottieAnimationView>(ViewIds.hitHandLottieView).setComposition(it)
                    findViewById<LottieAnimationView>(ViewIds.hitHandLottieView).apply {
                        playAnimWithoutSystemScaleValue(this, this)
                    }
                }
            }
        })
    }

    // 起始画面
    private fun playLottieStart() {
        LoganUtils.instance.logDebug(TAG, "playLottieStart")
        if (lottieStart) return  // 只让走一次
        lottieStart = true
        // Plays once, so onAnimationEnd fires and chains into playLottieLoop.
        findViewById<LottieAnimationView>(ViewIds.hitHandLottieView).repeatCount = 0
        val startPath = ResourceManager.instance.getPath(ruleModel.lottieReady)
        // A missing start resource ends the question at once without any animation.
        if (startPath.isNullOrEmpty()) {
            LoganUtils.instance.logDebug(TAG, "\u5f00\u59cb\u52a8\u6548\u4e0d\u5b58\u5728 \u6587\u4ef6\u4e22\u5931")
            completeQuestionView()
            return
        }
        val pairStart = getLottiePath(startPath)
        // Needs both the images folder and the json file; missing either one ends the question.
        if (File(pairStart.first).exists() && File(pairStart.second).exists()) {
            // The listener is attached before playLottie starts, so the end of the start animation
            // cannot be missed.
            findViewById<LottieAnimationView>(ViewIds.hitHandLottieView).addAnimatorListener(object :
                Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    LoganUtils.instance.logDebug(TAG, "start onAnimationEnd")
                    // Drops the start animation's image delegate before the loop installs its own.
                    findViewById<LottieAnimationView>(ViewIds.hitHandLottieView).setImageAssetDelegate(
                        null
                    )
                    playLottieLoop()
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                    LoganUtils.instance.logDebug(TAG, "start onAnimationStart")
                }
            })
            playLottie(pairStart)
        } else {
            LoganUtils.instance.logDebug(TAG, "\u5f00\u59cb\u52a8\u6548\u4e0d\u5b58\u5728")
            completeQuestionView()
        }
    }

    private fun playLottieLoop() {
        LoganUtils.instance.logDebug(TAG, "playLottieLoop")
        // Removes the start listener so the loop does not re-enter playLottieLoop.
        findViewById<LottieAnimationView>(ViewIds.hitHandLottieView).removeAllAnimatorListeners()
        // -1 repeats forever, so the loop ends only through cancelAnimation in playLottieSuccess.
        findViewById<LottieAnimationView>(ViewIds.hitHandLottieView).repeatCount = -1
        val loopPath = getLottiePath(ResourceManager.instance.getPath(ruleModel.lottieLoop))
        if (File(loopPath.first).exists() && File(loopPath.second).exists()) {
            playLottie(loopPath)
            // Any touch anywhere on the Lottie view counts; the coordinates are only logged.
            // Returning true consumes the event.
            findViewById<LottieAnimationView>(ViewIds.hitHandLottieView).setOnTouchListener { view: View?, motionEvent: MotionEvent? ->
                LoganUtils.instance.logDebug(
                    TAG,
                    "onTouch  x :" + motionEvent?.x.toString() + "  y: :" + motionEvent?.y.toString() + " "
                )
                LoganUtils.instance.logDebug(TAG, "\u70b9\u51fb\u6709\u6548\u4f4d\u7f6e")
                // Deferred with post so the finish path, which removes this touch listener, runs
                // after the current touch dispatch returns.
                post {
                    playLottieSuccess(true)
                }
                return@setOnTouchListener true
            }
        } else {
            LoganUtils.instance.logDebug(TAG, "\u5faa\u73af\u52a8\u6548\u4e0d\u5b58\u5728")
            completeQuestionView()
        }
    }


    internal fun playLottieSuccess(isClick: Boolean) {
        // Set first so a timer tick arriving during this call skips the stop time stamp branch.
        lottieFinish = true
        if (isClick) {
            LoganUtils.instance.logDebug(TAG, "\u624b\u52a8\u70b9\u51fb")
            // Uses the rule's voice file if one resolves, otherwise a bundled default clip passed
            // with a different second argument.
            val file = ResourceManager.instance.getFile(ruleModel.voice)
            if (file == null) {
                LoganUtils.instance.logDebug(TAG, "\u97f3\u9891\u6587\u4ef6\u4e3a\u7a7a\uff0c\u64ad\u653e\u9ed8\u8ba4")
                MediaUtil.playMp3("tone_click_right_character.mp3", 1)
            } else {
                LoganUtils.instance.logDebug(TAG, "\u97f3\u9891\u6587\u4ef6:" + file.absolutePath)
                MediaUtil.playMp3(file.absolutePath, 0)
            }
            // The end of the audio counts as the first of the two goToNextRunnable calls.
            MediaUtil.getMediaPlayer()?.setOnCompletionListener {
                LoganUtils.instance.logDebug(TAG, "\u97f3\u9891\u64ad\u653e\u5b8c\u6210\u56de\u8c03")
                goToNextRunnable?.run()
            }
        } else {
            LoganUtils.instance.logDebug(TAG, "\u975e\u624b\u52a8\u70b9\u51fb\uff0c\u5230\u70b9\u7ed3\u675f")
            // Without a tap there is no audio, so the first call happens immediately.
            goToNextRunnable?.run()
        }
        LoganUtils.instance.logDebug(TAG, "playLottieSuccess")
        // Stops the loop and removes its touch and animator listeners. repeatCount 0 then lets the
        // finish animation end exactly once.
        findViewById<LottieAnimationView>(ViewIds.hitHandLottieView).setOnTouchListener(null)
        findViewById<LottieAnimationView>(ViewIds.hitHandLottieView).cancelAnimation()
        findViewById<LottieAnimationView>(ViewIds.hitHandLottieView).clearAnimation()
        findViewById<LottieAnimationView>(ViewIds.hitHandLottieView).removeAllAnimatorListeners()
        findViewById<LottieAnimationView>(ViewIds.hitHandLottieView).repeatCount = 0

        val successPath = getLottiePath(ResourceManager.instance.getPath(ruleModel.lottieFinish))
        if (File(successPath.first).exists() && File(successPath.second).exists()) {
            findViewById<LottieAnimationView>(ViewIds.hitHandLottieView).isClickable = false
            findViewById<LottieAnimationView>(ViewIds.hitHandLottieView).addAnimatorListener(object :
                Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                    LoganUtils.instance.logDebug(TAG, "success onAnimationRepeat")

                }

                override fun onAnimationEnd(animation: Animator) {
                    LoganUtils.instance.logDebug(TAG, "success onAnimationEnd")
                    // Hides the view when the finish animation ends, then makes the second
                    // goToNextRunnable call.
                    findViewById<LottieAnimationView>(ViewIds.hitHandLottieView).visibility =
                        View.GONE
                    goToNextRunnable?.run()
                }

                override fun onAnimationCancel(animation: Animator) {
                    LoganUtils.instance.logDebug(TAG, "success onAnimationCancel")
                }

                override fun onAnimationStart(animation: Animator) {
                    LoganUtils.instance.logDebug(TAG, "success onAnimationStart")
                }
            })
            playLottie(successPath)
        } else {
            LoganUtils.instance.logDebug(TAG, "\u5b8c\u6210\u52a8\u6548\u4e0d\u5b58\u5728")
            completeQuestionView()
        }
    }

    internal fun completeQuestionView() {
        LoganUtils.instance.logDebug(TAG, "completeQuestionView :$qListener")
        // The last argument is the elapsed time in whole seconds, using Long division; for
        // example, 12500 ms gives 12.
        qListener?.showMagicStoneLottie(
            -1,
            ",",
            ",",
            "",
            0,
            (endQuestionTime - startQuestionTime) / 1000
        )
        // Restarts the video that showQuestion paused under the same flag.
        if (ruleModel.isStopVideo) videoListener?.startPlay()
    }

    override fun cloudExitAnimEnd() {
        super.cloudExitAnimEnd()
        LoganUtils.instance.logDebug(TAG, "cloudExitAnimEnd")
        // Starts the timer for the case where onAdd did not start it.
        startTimer()
    }

    /**
     * 初始化数据
     */
    private fun initRuleModel(baseRegulation: BaseRegulation?) {
        // A null or wrong-type regulation skips to the next question, leaving the default
        // ruleModel in place and skipping initView.
        if (baseRegulation == null || baseRegulation !is BaseRegulation.RLightInter) {
            LoganUtils.instance.logDebug(TAG, "\u89c4\u5219\u89e3\u6790\u4e3a\u7a7a\uff0c\u6216\u8005\u7c7b\u578b\u4e0d\u5339\u914d\u76f4\u63a5\u8fd4\u56de")
            questionHandler?.sendEmptyMessage(SKIP_TO_NEXT)
            return
        }
        ruleModel = baseRegulation
        LoganUtils.instance.logDebug(TAG, "ruleModel--->$ruleModel")
        // Drives both the container size used in initView and the restart behavior in
        // onActivityResume.
        isVideoReadPoemSession = sessionV3.sessionType == 13
        initView()
    }


    private fun initView() {
        LoganUtils.instance.logDebug(TAG, "\u89c6\u9891\u8bfb\u8bd7\u73af\u8282")
        val mainVideoPath = videoReadListener?.getMainVideoPath()
        var ratio = 0f
        // ratio is the shorter side over the longer side, whatever the orientation; 1920x1080
        // gives 0.5625. It feeds only the log line below.
        if (!TextUtils.isEmpty(mainVideoPath)) {
            val retriever = MediaMetadataRetriever()
            retriever.setDataSource(mainVideoPath!!)
            // 视频宽度
            val originalWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toFloat() ?: 0f
            // 视频高度
            val originalHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toFloat() ?: 0f
            retriever.release()
            ratio = if(originalWidth > originalHeight) {
                originalHeight / originalWidth
            }else{
                originalWidth / originalHeight
            }
            LoganUtils.instance.logDebug(TAG, "originalWidth:$originalWidth  originalHeight:$originalHeight ratio:$ratio")
        }
        val hitHandLottieView =
            findViewById<LottieAnimationView>(ViewIds.hitHandLottieView).layoutParams as ConstraintLayout.LayoutParams
        // -1 clears these constraints, so the view's position comes from the margins set below.
        hitHandLottieView.topToTop = -1
        hitHandLottieView.rightToRight = -1
        val questionContainerHeight: Int
        val questionContainerWidth: Int
        // The video session uses a fixed 345x289 dp box; otherwise the full screen is used, with
        // index 0 as width and index 1 as height.
        if (isVideoReadPoemSession) {
            // 视频读诗环节
            questionContainerHeight = AutoSizeUtils.dp2px(context, 289f)
            questionContainerWidth = AutoSizeUtils.dp2px(context, 345f)
        } else {
            questionContainerHeight = ScreenUtils.getScreenSize(context)[1]
            questionContainerWidth = ScreenUtils.getScreenSize(context)[0]
        }
        LoganUtils.instance.logDebug(
            TAG,
            "isVideoReadPoemSession:$isVideoReadPoemSession questionContainerHeight:$questionContainerHeight questionContainerWidth:$questionContainerWidth"
        )
        // 设置Lottie的绝对宽高
        val tempH = (questionContainerHeight.toDouble() * (ruleModel.height / 100.0)).toInt()
        val tempW = (questionContainerWidth.toDouble() * (ruleModel.width / 100.0)).toInt()
        LoganUtils.instance.logDebug(TAG, "tempH:$tempH  tempW:$tempW oneSideBlack:${(questionContainerHeight - questionContainerWidth * ratio)/ 2}")
        hitHandLottieView.height = tempH
        hitHandLottieView.width = tempW

        // y is a percent of the container height used as the bottom margin; for example, 10 of
        // 1080 gives 108. A non-positive value keeps the layout's own margin.
        if (ruleModel.y > 0) {
            LoganUtils.instance.logDebug(
                TAG,
                "\u5411\u4e0a\u79fb\u52a8 :" + (questionContainerHeight.toDouble() * (ruleModel.y / 100.0)).toInt()
            )
            hitHandLottieView.bottomMargin =
                (questionContainerHeight.toDouble() * (ruleModel.y / 100.0)).toInt()
        } else {
            LoganUtils.instance.logDebug(TAG, "\u8d44\u6e90\u5305\u914d\u7f6e y < 0")
        }
        // x is a percent of the container width used as the left margin; a non-positive value
        // keeps the layout's own margin.
        if (ruleModel.x > 0) {
            LoganUtils.instance.logDebug(
                TAG,
                "\u5411\u53f3\u79fb\u52a8 :" + (questionContainerWidth.toDouble() * (ruleModel.x / 100.0)).toInt()
            )
            hitHandLottieView.leftMargin =
                (questionContainerWidth.toDouble() * (ruleModel.x / 100.0)).toInt()
        } else {
            LoganUtils.instance.logDebug(TAG, "\u8d44\u6e90\u5305\u914d\u7f6e x < 0")
        }
        findViewById<LottieAnimationView>(ViewIds.hitHandLottieView).layoutParams = hitHandLottieView
        // Shifting left by half the width and down by half the height puts the view's center on
        // the margin point. For tempW 300 and tempH 200, the shift is -150 and +100.
        findViewById<LottieAnimationView>(ViewIds.hitHandLottieView).translationX = (-tempW / 2).toFloat()
        findViewById<LottieAnimationView>(ViewIds.hitHandLottieView).translationY = (tempH / 2).toFloat()
    }

    // 停止定时器
    internal fun cancelTimer() {
        LoganUtils.instance.logDebug(TAG, "cancelTimer() called")
        // Nulling the field after cancel makes repeated calls no-ops.
        timer?.let {
            it.cancel()
            timer = null
        }
    }

    override fun onActivityDestroy() {
        super.onActivityDestroy()
        cancelTimer()
    }

    /**
     *  计时器 每隔30ms更新视频播放时间
     */
    private fun startTimer() {
        LoganUtils.instance.logDebug(TAG, "startTimer() called")
        // Cancels any running timer first, so only one timer polls at a time.
        cancelTimer()
        timer = Timer()
        // Ticks every 30 ms starting at once. Each tick posts its work to questionHandler, so the
        // position read and the view changes run on that handler's thread.
        timer!!.schedule(object : TimerTask() {
            private var showSent = false
            override fun run() {
                questionHandler?.post {
                    currentPosition = videoListener?.getCurrentPosition() ?: 0L
                    // SHOW_QUESTION is sent on every tick while the position is in the window
                    // (timeStamp-100, timeStamp+200). For timeStamp 5000, that covers 4901 to
                    // 5199, so it can be sent several times.
                    if (ruleModel.timeStamp != 0L) {
                        if (currentPosition > ruleModel.timeStamp.toInt() - 100 && currentPosition < ruleModel.timeStamp.toInt() + 200) {
                            LoganUtils.instance.logDebug(TAG, "will to show question")
                            questionHandler?.sendEmptyMessage(SHOW_QUESTION)
                        }
                    } else if (!showSent) {
                        LoganUtils.instance.logDebug(TAG, "start timer delay 0")
                        showSent = true
                        // Inside the posted block this still calls TimerTask.cancel() when no stop
                        // time stamp is set, so no more ticks run. The Timer object itself stays set until cancelTimer().
                        if (ruleModel.stopTimeStamp.toInt() == 0) cancel()
                        questionHandler?.sendEmptyMessage(SHOW_QUESTION)
                    }
                    // The stop window uses the same offsets; for stopTimeStamp 8000 it covers 7901
                    // to 8199. An untapped question then starts the finish path without audio, and
                    // the ticks stop.
                    if (currentPosition > ruleModel.stopTimeStamp.toInt() - 100 && currentPosition < ruleModel.stopTimeStamp.toInt() + 200) {
                        LoganUtils.instance.logDebug(TAG, "will to stopTimeStamp")
                        if (!lottieFinish) playLottieSuccess(false)
                        cancel()
                    }
                }
            }
        }, 0L, 30L)
    }

    companion object {
        const val TAG = "QLightInteractionView"
    }
}
