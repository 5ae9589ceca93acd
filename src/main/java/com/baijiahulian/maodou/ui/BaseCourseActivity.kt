/*
 * Runs a course screen's cloud transition animations and uploads and reports a learner's voice
 * recordings and scores. The transition runs as a chain of listeners. When the transition
 * animation ends, the cloud-enter animation plays. When that ends, the subclass's onCloudEnter
 * runs, and if the session is no longer active the cloud-exit animation plays and then onCloudExit
 * runs. Reporting first adds magic stones to the shared PoemScoreStore counter, then uploads the
 * audio file if there is one, then submits the score through the CourseDataViewModel. The report
 * consumers flip PoemScoreStore.isPaused, and that flag decides whether later reports still add
 * stones.
 */
package com.baijiahulian.maodou.ui

import android.animation.Animator
import android.animation.ObjectAnimator
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.common.utils.NetworkUtils
import com.ixtavan.ei.config.ConfigCache
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.course.v3.CourseInfo
import com.baijiahulian.maodou.course.v3.CourseResourceManager
import com.baijiahulian.maodou.spine.SpineActivity
import com.baijiahulian.maodou.tos.TosCallback
import com.baijiahulian.maodou.tos.TosUploader
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.PoemScoreStore
import com.baijiahulian.maodou.viewmodel.CourseDataViewModel
import com.valdenix.maodou.poetry.R
import io.reactivex.Observable
import java.io.File
import java.util.Timer
import java.util.concurrent.TimeUnit

abstract class BaseCourseActivity<VM : BaseViewModel> : SpineActivity<BaseViewModel>() {
    var courseInfo = CourseInfo()

    /**
     * These views are assigned only in bindViews, because their setters are private. They stay
     * null until onCreate has run, so every use goes through a safe call.
     */
    var cloudEnterView: LottieAnimationView? = null
        private set
    var cloudExitView: LottieAnimationView? = null
        private set
    var lottieTransitionView: LottieAnimationView? = null
        private set
    var gdxLayout: FrameLayout? = null
        private set
    var gdxBackgroundView: ImageView? = null
        private set


    /**
     * bindViews must run after super.onCreate, which is expected to set the content view;
     * otherwise every findViewById lookup would come back null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullscreen(false)
        bindViews()
    }

    private fun bindViews() {
        cloudEnterView = findViewById(R.id.cloudEnterAnim)
        cloudExitView = findViewById(R.id.cloudExitAnim)
        lottieTransitionView = findViewById(R.id.lottieTransition)
        gdxLayout = findViewById(R.id.mLayoutGdx)
        gdxBackgroundView = findViewById(R.id.gdxBackground)
    }


    // 定时器
    private var tipsTimer: Timer? = null
    /**
     * Both flags are only ever cleared here, in resetTipsTimer and in onDestroy.
     */
    private var tipsActive = false
    private var tipsPending = false

    fun cancelTipsTimer() {
        LoganUtils.instance.logDebug(TAG, "cancelTipsTimer")
        tipsTimer?.let {
            it.cancel()
            tipsTimer = null
        }
    }

    /**
     * Differs from cancelTipsTimer in that it also clears both tip flags, so tips start over from
     * an idle state.
     */
    fun resetTipsTimer() {
        LoganUtils.instance.logDebug(TAG, "resetTipsTimer")

        tipsActive = false
        tipsPending = false

        cancelTipsTimer()
    }


    /**
     * Called at the end of the cloud-enter animation, after the media player has been released and
     * before the session check that may start the exit animation.
     */
    abstract fun onCloudEnter()

    abstract fun onCloudExit()

    /**
     * Checked once the cloud-enter animation ends; false makes the clouds close and hides the
     * transition and enter views.
     */
    abstract fun isSessionActive(): Boolean

    /**
     * Reached only from lottieTransitionListener, when the transition animation ends.
     */
    private fun showCloudEnter() {
        LoganUtils.instance.logDebug(TAG, "showCloudEnter: ")
        cloudEnterView?.visibility = View.VISIBLE
        cloudEnterView?.imageAssetsFolder = "images"
        cloudEnterView?.setAnimation("lottie_transition_enter.json")
        try {
            cloudEnterView?.playAnimWithoutSystemScaleValue(cloudEnterView)
        } catch (e: Exception) {
            e.printStackTrace()
            cloudEnterListener.onAnimationEnd(ObjectAnimator())
            return
        }
        // The listener is added on every show and removes itself in onAnimationEnd, so repeated
        // shows never pile up duplicate callbacks.
        cloudEnterView?.addAnimatorListener(cloudEnterListener)
    }

    /**
     * Public so subclasses can close the clouds directly; it follows the same fallback pattern as
     * showCloudEnter and ends in onCloudExit.
     */
    fun showCloudClose() {
        LoganUtils.instance.logDebug(TAG, "showCloudClose: ")
        cloudExitView?.visibility = View.VISIBLE
        cloudExitView?.imageAssetsFolder = "images"
        cloudExitView?.setAnimation("lottie_transition_exit.json")
        try {
            cloudExitView?.playAnimWithoutSystemScaleValue(cloudExitView)
        } catch (e: Exception) {
            e.printStackTrace()
            cloudExitListener.onAnimationEnd(ObjectAnimator())
            return
        }
        cloudExitView?.addAnimatorListener(cloudExitListener)
    }


    //音频文件的上传
    fun uploadVoice(file: File?) {
        // A null file is silently ignored. mViewModel must be a CourseDataViewModel, or the cast
        // below throws ClassCastException.
        file ?: return
        var dir = ConfigCache.instance.dir
        // Falls back to the "feihua" directory when the configured directory is null or empty.
        if (TextUtils.isEmpty(dir)) {
            dir = "feihua"
        }
        (mViewModel as CourseDataViewModel).uploadFile(dir, file)
            .ioToMain()
            .subscribe(UploadSuccessConsumer, UploadErrorConsumer)
            .addTo(compositeDisposable)
    }

    ///数据上传
    fun report(
        type: Int,
        uid: String,
        part: Int,
        index: Int,
        magicStones: Int,
        voiceResult: String,//音频结果
        voiceUrl: String,
        requestId: String,
        score: Int,
        duration: Long//为了上报使用
    ) {
        LoganUtils.instance.logDebug(TAG, "report called score:$score voiceUrl:" + voiceUrl)
        // Stones are added only while reporting is not paused; a "U0005" report error pauses it.
        // The counter changes at once, but the label is updated 900 ms later on the main thread.
        // The subscription is added to compositeDisposable.
        if (!PoemScoreStore.isPaused) {
            PoemScoreStore.currentIndex += magicStones
            Observable.timer(900, TimeUnit.MILLISECONDS)
                .ioToMain()
                .subscribe {
                    findViewById<TextView>(R.id.magicStoneNumber).text =
                        PoemScoreStore.currentIndex.toString()
                }
                .addTo(compositeDisposable)
        }
        LoganUtils.instance.logDebug(TAG, "report voiceResult: $voiceResult")
        LoganUtils.instance.logDebug(TAG, "report voiceUrl: $voiceUrl")
        // An empty path means there is no recording, so the score is submitted at once with the
        // empty URL and no upload happens.
        if (voiceUrl.isEmpty()) {
            submitScore(
                type,
                uid,
                part,
                index,
                magicStones,
                voiceResult,
                voiceUrl,
                requestId,
                score,
                duration
            )
            return
        }
        //上传音频
        val courseId = CourseResourceManager.instance.getResource(PoemScoreStore.audioUrl)
            ?.courseModel?.courseId ?: 0
        LoganUtils.instance.logDebug(
            TAG,
            "uploadToOss courseId: $courseId net: ${NetworkUtils.getNetworkTypeName(
                MainApplication.instance
            )}"
        )
        //上传oss
        val ossKey = "ops_audio/${AuthManager.instance.userId}/$courseId" + "_" +
                "${System.currentTimeMillis()}/audio.wav"
        // Builds a key of the form ops_audio/<userId>/<courseId>_<millis>/audio.wav. courseId
        // becomes 0 when no resource matches PoemScoreStore.audioUrl. The millisecond timestamp
        // makes keys from repeated reports differ.
        TosUploader.instance.upload(ossKey, File(voiceUrl), object : TosCallback {
            override fun onSuccess() {
                LoganUtils.instance.logDebug(TAG, "upload oss success")
                submitScore(
                    type,
                    uid,
                    part,
                    index,
                    magicStones,
                    voiceResult,
                    ossKey,
                    requestId,
                    score,
                    duration
                )
            }

            // A failed upload still submits the score with the same ossKey, so a report is sent
            // whether the upload succeeds or fails.
            override fun onError(exception: Throwable) {
                LoganUtils.instance.logDebug(TAG, "upload error: ${exception.message}")
                submitScore(
                    type,
                    uid,
                    part,
                    index,
                    magicStones,
                    voiceResult,
                    ossKey,
                    requestId,
                    score,
                    duration
                )
            }
        })
    }

    // 上传分数
    private fun submitScore(
        type: Int,
        uid: String,
        part: Int,
        index: Int,
        magicStone: Int,
        voiceResult: String,
        voiceUrl: String,
        requestId: String,
        score: Int,
        duration: Long
    ) {
        // Computes the current epoch seconds plus duration, because subtracting (0 - duration)
        // adds it. For example, at 1000 s with duration 30 this gives 1030. A duration of exactly
        // 0 is sent as -1 instead.
        val nowtime = (System.currentTimeMillis() / 1000) - (0 - duration)
        val during = if (duration != 0L) nowtime else -1L
        LoganUtils.instance.logDebug(TAG, "DURING = $during")
        (mViewModel as CourseDataViewModel).getSessionReport(
            type,
            uid,
            part,
            index,
            magicStone,
            voiceResult, voiceUrl, requestId, score, during
        )
            .ioToMain()
            .subscribe(
                ReportSuccessConsumer,
                ReportErrorConsumer
            ).addTo(compositeDisposable)
    }

    /**
     * Cancels any tip timer and clears both flags after the superclass teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        cancelTipsTimer()
        tipsActive = false
        tipsPending = false
    }

    //---------------------------动画监听------------------------------//
    val lottieTransitionListener: Animator.AnimatorListener = object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
            LoganUtils.instance.logDebug(TAG, "onAnimationStart:lottieTransitionListener ")
        }

        // Ending the transition animation is what starts the cloud-enter animation.
        override fun onAnimationEnd(animation: Animator) {
            LoganUtils.instance.logDebug(TAG, "onAnimationEnd: lottieTransitionListener")
            showCloudEnter()
        }

        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
    }

    private val cloudEnterListener = object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
            LoganUtils.instance.logDebug(TAG, "onAnimationStart: cloudEnterAnimListener")
        }

        // Releases the MediaUtil player before handing off to the subclass. The listener then
        // detaches itself so the next showCloudEnter, which adds it again, gets exactly one
        // callback.
        override fun onAnimationEnd(animation: Animator) {
            LoganUtils.instance.logDebug(TAG, "onAnimationEnd: cloudEnterAnimListener")
            MediaUtil.releasePlayer()
            onCloudEnter()
            cloudEnterView?.removeAnimatorListener(this)
            //结束 播放退出动画
            if (!isSessionActive()) {
                // When the session is over, the exit clouds start and the transition and enter
                // views are hidden behind them.
                showCloudClose()
                lottieTransitionView?.visibility = View.GONE
                cloudEnterView?.visibility = View.GONE
            }
        }

        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
    }

    private val cloudExitListener: Animator.AnimatorListener = object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
            LoganUtils.instance.logDebug(TAG, "onAnimationStart: cloudExitAnimListener")
        }

        override fun onAnimationEnd(animation: Animator) {
            LoganUtils.instance.logDebug(TAG, "onAnimationEnd: cloudExitAnimListener")
            // Detaches itself before calling onCloudExit; the exit view is hidden only after the
            // subclass has handled the exit.
            cloudExitView?.removeAnimatorListener(this)
            onCloudExit()
            cloudExitView?.visibility = View.GONE
        }

        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
    }

    companion object {
        const val TAG = "BaseCourseActivity"
    }
}
