/*
 * Runs a question as a Cocos web scene inside a native question view and shows a star result when
 * the scene reports a score. onAdd hides the view and calls parseData, which sets needShowCloud.
 * That flag decides whether the web view loads at once or only in showQuestion, behind a cloud
 * cover and enter animation. A 30 ms Timer compares video playback with regulation's
 * commonTimeStamp and posts SHOW_QUESTION to questionHandler inside a small window. The page talks
 * back through LanteLorNativeApiAdapter: onStart closes the cloud, onStop skips to the next
 * question, and onSceneScore reports the score, plays the star result and then runs
 * resultRunnable, which invokes the stored scene callback.
 */
package com.baijiahulian.maodou.course.question.view

import android.animation.Animator
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.learntools.ui.CocosSceneCallback
import com.baijiahulian.maodou.learntools.ui.LanteLorNativeApiAdapter
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.PoemScoreStore
import com.baijiahulian.maodou.lantelor.CopyLanteLorCocosWebView
import com.valravia.lantelor.study.data.model.TopicsDataModel
import com.ixtavan.ei.user.AuthManager
import com.valdenix.maodou.poetry.PoetryResources
import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import me.jessyan.autosize.utils.AutoSizeUtils
import me.jessyan.autosize.utils.ScreenUtils
import java.util.Timer
import java.util.TimerTask

/**
 * Subclasses supply the URLs and may override parseData, initWebView and
 * setParamsBeforeLoadCocosFinished; every view looked up here comes from the layout returned by
 * getLayoutId.
 */
abstract class BaseCocosWebQuestionView: BaseQuestionView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun getLayoutId(): Int {
        return PoetryResources.layout.q_cocos_question_webview_layout
    }

    abstract fun getUrl(): String
    /**
     * An empty value makes initWebView load getLoadBaseUrl online instead of reading a local
     * index.html.
     */
    abstract fun getIndexUrl():String
    /**
     * Used both as the URL loaded online and as the base URL for local html, so relative asset
     * paths in the page resolve against it.
     */
    abstract fun getLoadBaseUrl(): String
    /**
     * Set by onSceneScore and invoked by resultRunnable once the result display ends; a later
     * score replaces it.
     */
    private var questionCallback: (() -> Unit)? = null
    private var currentCocosIndex = 0
    /**
     * Refreshed from dataModel.topics.size each time resultRunnable runs.
     */
    var totalQuestionNum = 0

    /**
     * Written on the Timer's background thread, hence volatile.
     */
    @Volatile
    private var currentPosition: Long = 0L
    /**
     * Holds the subscription that reads the local index.html.
     */
    private var mDisposable: Disposable? = null
    /**
     * At most one Timer is kept, because startTimer cancels the previous one first.
     */
    private var timer: Timer? = null
    /**
     * The view stays invisible until showQuestion. parseData must run before the needShowCloud
     * check at the end, since it sets that flag. For qPosition 0 with sPosition 0 or below, the
     * timer is not started here; in this class it then starts only from cloudExitAnimEnd.
     */
    override fun onAdd(qPosition: Int, sPosition: Int, delayTime: Long) {
        super.onAdd(qPosition, sPosition, delayTime)
        LoganUtils.logDebug(TAG,"onAdd")
        visibility = View.INVISIBLE
        parseData()
        if (qPosition == 0 && sPosition <= 0) {
        } else {
            startTimer()
        }
        findViewById<ImageView>(PoetryResources.ViewIds.cocosCommonBack).setOnClickListenerWithoutEffect {
            qListener?.let {
                it.back()
            }
        }
        // Without a cloud the page loads now while hidden; otherwise showQuestion loads it behind
        // the cover.
        if (!needShowCloud){
            initWebView()
        }
    }

    /**
     * Raw size including system decorations; initWebView only applies it when neither value is -1.
     */
    var screenWidth = ScreenUtils.getRawScreenSize(context)[0]
    var screenHeight = ScreenUtils.getRawScreenSize(context)[1]
    var cocosNativeApiAdapter = LanteLorNativeApiAdapter()
    var needShowCloud = false
    open var dataModel: TopicsDataModel = TopicsDataModel()
    /**
     * needShowCloud becomes true only when this question is the first in the session list and
     * commonTimeStamp is exactly 0. A null regulation fails the 0L comparison and leaves it false.
     * Nothing here sets the flag back to false.
     */
    open fun parseData(){
        if (sessionV3.questionList.isNotEmpty()
                && sessionV3.questionList[0].questionId == questionV3.questionId
                && regulation?.commonTimeStamp == 0L
        ) {
            needShowCloud = true
        }
        LoganUtils.logDebug(TAG, "parseData is called needShowCloud:$needShowCloud")
    }
    companion object {
        const val TAG = "BaseCocosWebQuestionView"
    }
    /**
     * With a cloud, the cover and enter animation are shown before the web view is initialised, so
     * the page loads unseen; the scene's onStart later plays the exit animation.
     */
    override fun showQuestion() {
        super.showQuestion()
        visibility = View.VISIBLE
        videoListener?.stopPlay()
        if (needShowCloud){
            findViewById<ImageView>(PoetryResources.ViewIds.coverViewForCocos)?.visibility = View.VISIBLE
            showCloudEnter()
            initWebView()
        }
    }
    /**
     * Forwards the activity pause to the web view, and onActivityResume forwards the resume.
     */
    override fun onActivityPause() {
        super.onActivityPause()
        findViewById<CopyLanteLorCocosWebView>(PoetryResources.ViewIds.questionWebView).pause()
    }

    override fun onActivityResume() {
        super.onActivityResume()
        findViewById<CopyLanteLorCocosWebView>(PoetryResources.ViewIds.questionWebView).resume()
    }

    /**
     * Safe to call repeatedly: a null timer is skipped.
     */
    private fun cancelTimer() {
        LoganUtils.logDebug(TAG, "cancelTimer() called")
        timer?.cancel()
        timer = null
    }

    /**
     * The only start of the timer for the case that onAdd skips.
     */
    override fun cloudExitAnimEnd() {
        LoganUtils.logDebug(TAG, "cloudExitAnimEnd")
        startTimer()
    }

    /**
     * The task runs every 30 ms with no initial delay on the Timer's thread. SHOW_QUESTION goes
     * through questionHandler, so the view changes on that handler's thread. A null videoListener
     * counts as position 0.
     */
    private fun startTimer() {
        LoganUtils.logDebug(TAG, "startTimer() called")
        cancelTimer()
        timer = Timer()
        timer!!.schedule(object :  TimerTask (){
            override fun run() {
                currentPosition = videoListener?.getCurrentPosition() ?: 0
                // Example: with commonTimeStamp 5000, the show fires on the first tick whose
                // position lies strictly between 4900 and 5200.
                var compare = regulation?.commonTimeStamp?.toInt()
                if (regulation?.commonTimeStamp == 0L) {
                    LoganUtils.logDebug(TAG, "start timer delay 0")
                    // This cancels only the TimerTask, so it stops repeating; the Timer object is
                    // released by cancelTimer.
                    cancel()
                    questionHandler?.sendEmptyMessage(SHOW_QUESTION)
                } else {
                    LoganUtils.logDebug(TAG, "choice start timer delay ${regulation?.commonTimeStamp} current : $currentPosition")
                    // The 300 ms window is ten times the 30 ms period, so a tick normally lands
                    // inside it during steady playback.
                    if (currentPosition > (compare!! - 100) && currentPosition < compare + 200) {
                        LoganUtils.logDebug(TAG, "will to show question")
                        cancel()
                        questionHandler?.sendEmptyMessage(SHOW_QUESTION)
                    }
                }
            }
        },0L,30L)
    }

    /**
     * Only landscape changes resize the web view, and they use getScreenSize rather than the raw
     * size taken at construction.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        if (newConfig?.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenWidth = ScreenUtils.getScreenSize(context)[0]
            screenHeight = ScreenUtils.getScreenSize(context)[1]
            findViewById<CopyLanteLorCocosWebView>(PoetryResources.ViewIds.questionWebView).layoutParams = ConstraintLayout.LayoutParams(screenWidth, screenHeight)
            LoganUtils.logDebug(TAG, "onConfigurationChanged : w: ${screenWidth} " + " h: ${screenHeight}")
        }
    }

    /**
     * A playback exception is printed and swallowed, so showQuestion still goes on to initWebView.
     */
    private fun showCloudEnter() {
        LoganUtils.logDebug(TAG, "showCloudEnter: ")
        findViewById<LottieAnimationView>(PoetryResources.ViewIds.cloudEnterAnimForCocos)?.visibility = View.VISIBLE
        findViewById<LottieAnimationView>(PoetryResources.ViewIds.cloudEnterAnimForCocos)?.imageAssetsFolder = "lantelor_cocos_enter/images"
        findViewById<LottieAnimationView>(PoetryResources.ViewIds.cloudEnterAnimForCocos)?.setAnimation("lantelor_cocos_enter/data.json")
        try {
            findViewById<LottieAnimationView>(PoetryResources.ViewIds.cloudEnterAnimForCocos)?.playAnimWithoutSystemScaleValue (findViewById<LottieAnimationView>(PoetryResources.ViewIds.cloudEnterAnimForCocos))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Swaps the enter animation for the exit one; the listener hides the exit animation and the
     * cover when it ends, which reveals the web view.
     */
    fun showCloudClose() {
        LoganUtils.logDebug(TAG, "showCloudClose: ")
        findViewById<LottieAnimationView>(PoetryResources.ViewIds.cloudExitAnimForCocos)?.visibility = View.VISIBLE
        findViewById<LottieAnimationView>(PoetryResources.ViewIds.cloudEnterAnimForCocos)?.visibility = View.GONE
        findViewById<LottieAnimationView>(PoetryResources.ViewIds.cloudExitAnimForCocos)?.imageAssetsFolder = "lantelor_cocos_exit/images"
        findViewById<LottieAnimationView>(PoetryResources.ViewIds.cloudExitAnimForCocos)?.setAnimation("lantelor_cocos_exit/data.json")
        try {
            findViewById<LottieAnimationView>(PoetryResources.ViewIds.cloudExitAnimForCocos)?.playAnimWithoutSystemScaleValue (findViewById<LottieAnimationView>(PoetryResources.ViewIds.cloudExitAnimForCocos))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        findViewById<LottieAnimationView>(PoetryResources.ViewIds.cloudExitAnimForCocos)?.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                findViewById<LottieAnimationView>(PoetryResources.ViewIds.cloudExitAnimForCocos)?.visibility = View.GONE
                findViewById<ImageView>(PoetryResources.ViewIds.coverViewForCocos)?.visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }

        })
    }

    /**
     * Hook run from onProgressChanged when progress reaches 100; here it only logs.
     */
    open fun setParamsBeforeLoadCocosFinished() {
        LoganUtils.logDebug(TAG, "setParamsBeforeLoadCocosFinished")
    }

    /**
     * Runs after the star result has been shown: it updates the counters, hands control back to
     * the scene through questionCallback, and hides the result root.
     */
    private var resultRunnable: Runnable = object : Runnable {
        override fun run() {
            totalQuestionNum = dataModel.topics.size
            currentCocosIndex++
            LoganUtils.logDebug(TAG, "resultRunnable is called currentCocosIndex:$currentCocosIndex totalQuestionNum:$totalQuestionNum")
            questionCallback?.invoke()
            findViewById<ConstraintLayout>(PoetryResources.ViewIds.magicRootViewQues)?.visibility = View.GONE
        }
    }

    /**
     * Stops polling when the question is released, and onActivityDestroy does the same when the
     * activity goes away.
     */
    override fun releaseQuestion() {
        super.releaseQuestion()
        cancelTimer()
    }

    override fun onActivityDestroy() {
        super.onActivityDestroy()
        cancelTimer()
    }
    /**
     * The scene callback and native API are registered before any load, so the page can reach them
     * as soon as it runs.
     */
    open fun initWebView() {
        cocosNativeApiAdapter.setSceneCallback(object :CocosSceneCallback{
            override fun onStart() {
                LoganUtils.logDebug(TAG, "onStart $needShowCloud")
                if (needShowCloud){
                    showCloudClose()
                }
            }

            override fun onStop() {
                LoganUtils.logDebug(TAG, "onStop")
                questionHandler?.sendEmptyMessage(SKIP_TO_NEXT)
            }

            // The argument is 3 minus errCount. errCount 3 gives 0 and the three-star branch,
            // errCount 2 gives 1 and the two-star branch, and any other count gives the one-star
            // branch.
            override fun onSceneScore(type: Int, errCount: Int, callback: () -> Unit) {
                LoganUtils.logDebug(TAG, "进行小早题目上报")
                questionCallback = callback
                showMagicStoneLottie(3-errCount)
            }

        })
        findViewById<CopyLanteLorCocosWebView>(PoetryResources.ViewIds.questionWebView).setNativeApi(cocosNativeApiAdapter)
        if (screenWidth != -1 && screenHeight != -1) {
            findViewById<CopyLanteLorCocosWebView>(PoetryResources.ViewIds.questionWebView).layoutParams = ConstraintLayout.LayoutParams(screenWidth,screenHeight)
        }
        // JavaScript, DOM storage and autoplay without a gesture are enabled for the scene; file
        // URLs may read other files, but universal access from file URLs stays off.
        findViewById<CopyLanteLorCocosWebView>(PoetryResources.ViewIds.questionWebView)?.settings?.apply {
            this.cacheMode = WebSettings.LOAD_NO_CACHE
            this.javaScriptEnabled = true
            this.domStorageEnabled = true
            this.useWideViewPort = true
            this.loadWithOverviewMode = true
            this.mediaPlaybackRequiresUserGesture = false
            this.allowFileAccess = true
            this.allowContentAccess = true
            this.allowFileAccessFromFileURLs = true
            this.allowUniversalAccessFromFileURLs = false
        }
        findViewById<CopyLanteLorCocosWebView>(PoetryResources.ViewIds.questionWebView)?.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                LoganUtils.logDebug(TAG, "newProgress: $newProgress")
                // Only progress 100 triggers the hook; intermediate values are just logged.
                when(newProgress) {
                    100 -> {
                        setParamsBeforeLoadCocosFinished()
                    }
                }
            }
            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                LoganUtils.logDebug(TAG, "onConsoleMessage ==>${consoleMessage?.messageLevel()} ${consoleMessage?.message()}")
                return super.onConsoleMessage(consoleMessage)
            }
        }
        // Together with LOAD_NO_CACHE, this makes each initialisation fetch the page and assets
        // again.
        findViewById<CopyLanteLorCocosWebView>(PoetryResources.ViewIds.questionWebView).clearCache(true)
        //加载url
        if (getIndexUrl().isEmpty()) {
            LoganUtils.logDebug(TAG, "getIndexUrl isEmpty,加载在线地址")
            findViewById<CopyLanteLorCocosWebView>(PoetryResources.ViewIds.questionWebView).loadUrl(getLoadBaseUrl())
        } else {
            // The file is read on the io thread and its text delivered on the main thread.
            // getIndexUrl is joined to "index.html" with no separator, so it must end with one.
            mDisposable = Observable.fromCallable<String> { FileUtils2.readTextFile(getIndexUrl() + "index.html") }
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe({
                        findViewById<CopyLanteLorCocosWebView>(PoetryResources.ViewIds.questionWebView).loadDataWithBaseURL(getLoadBaseUrl(),it,"text/html","UTF-8",null)
                    }, {
                        it.printStackTrace()
                        LoganUtils.logDebug(TAG, "加载错误:${it.message}")
                    })

        }
        LoganUtils.logDebug(TAG, "initWebView: 结束")
    }

    /**
     * The same key picks the star animation folder, the static drawable, the "add" image, the
     * sound and the reported count, so the four stay consistent.
     */
    private fun showMagicStoneLottie(selectErrorNumber: Int) {
        LoganUtils.logDebug(TAG, "showMagicStoneLottie called")
        findViewById<ConstraintLayout>(PoetryResources.ViewIds.magicRootViewQues).visibility = View.VISIBLE
        val lottieFold: String
        val scoreRes = when (selectErrorNumber) {
            0 -> {
                lottieFold = "star/three"
                findViewById<ImageView>(PoetryResources.ViewIds.magicStoneAddQues).setImageResource(PoetryResources.drawable.magic_add_three)
                PoetryResources.drawable.start_three_static
            }
            1 -> {
                lottieFold = "star/two"
                findViewById<ImageView>(PoetryResources.ViewIds.magicStoneAddQues).setImageResource(PoetryResources.drawable.magic_add_two)
                PoetryResources.drawable.start_two_static
            }
            else -> {
                lottieFold = "star/one"
                findViewById<ImageView>(PoetryResources.ViewIds.magicStoneAddQues).setImageResource(PoetryResources.drawable.magic_add_one)
                PoetryResources.drawable.start_one_static
            }
        }

        val scoreText: String = when (selectErrorNumber) {
            0 -> "tone_excellent.mp3"
            1 -> "tone_brilliant.mp3"
            else -> "tone_keep_trying.mp3"
        }
        //score upload
        val selectCount = when (selectErrorNumber) {
            1 -> 2
            0 -> 3
            else -> 1
        }

        // The duration is reported in whole seconds, for example 12500 ms becomes 12.
        report(sessionV3.sessionId, AuthManager.instance.uid, questionV3.questionId, questionV3.qTypeId, selectCount,
                "", "", "", 0, (endQuestionTime - startQuestionTime) / 1000L)
        MediaUtil.playMp3(scoreText, 1)
        if (findViewById<View>(PoetryResources.ViewIds.magicStoneBgQues).visibility != View.VISIBLE) {
            findViewById<View>(PoetryResources.ViewIds.magicStoneBgQues).visibility = View.VISIBLE
        }
        if (findViewById<LottieAnimationView>(PoetryResources.ViewIds.magicStoneViewQues).visibility != View.VISIBLE) {
            findViewById<LottieAnimationView>(PoetryResources.ViewIds.magicStoneViewQues).visibility = View.VISIBLE
        }
        // Below Android 8 a static image is shown; after 3500 ms all result views are hidden and
        // resultRunnable runs. From Android 8 the Lottie plays, and resultRunnable runs 1000 ms
        // after it ends.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            LoganUtils.logDebug(TAG, "android 8 以下版本,播放静态图")
            findViewById<LottieAnimationView>(PoetryResources.ViewIds.magicStoneViewQues).setImageResource(scoreRes)
            if (PoemScoreStore.Companion.isLimited()) {
                findViewById<ImageView>(PoetryResources.ViewIds.magicStoneLimitQues).visibility = View.VISIBLE
                findViewById<ImageView>(PoetryResources.ViewIds.magicStoneAddQues).visibility = View.GONE
            } else {
                findViewById<ImageView>(PoetryResources.ViewIds.magicStoneLimitQues).visibility = View.GONE
                findViewById<ImageView>(PoetryResources.ViewIds.magicStoneAddQues).visibility = View.VISIBLE
            }
            questionHandler?.postDelayed({
                findViewById<LottieAnimationView>(PoetryResources.ViewIds.magicStoneViewQues).removeAllAnimatorListeners()
                findViewById<View>(PoetryResources.ViewIds.magicStoneBgQues).visibility = View.GONE
                findViewById<LottieAnimationView>(PoetryResources.ViewIds.magicStoneViewQues).visibility = View.GONE
                findViewById<ImageView>(PoetryResources.ViewIds.magicStoneAddQues).visibility = View.GONE
                findViewById<ImageView>(PoetryResources.ViewIds.magicStoneLimitQues).visibility = View.GONE
                resultRunnable.run()
            }, 3500)
        } else {
            LoganUtils.logDebug(TAG, "android 8 以上版本,播放Lottie")
            findViewById<LottieAnimationView>(PoetryResources.ViewIds.magicStoneViewQues).repeatCount = 0
            findViewById<LottieAnimationView>(PoetryResources.ViewIds.magicStoneViewQues).imageAssetsFolder = "$lottieFold/images"
            findViewById<LottieAnimationView>(PoetryResources.ViewIds.magicStoneViewQues).setAnimation("$lottieFold/data.json")
            findViewById<LottieAnimationView>(PoetryResources.ViewIds.magicStoneViewQues).addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    LoganUtils.logDebug(TAG, "magicStoneView onAnimationEnd() called")
                    // The listener removes itself, so later calls to this method do not stack end
                    // handlers on the same view.
                    findViewById<LottieAnimationView>(PoetryResources.ViewIds.magicStoneViewQues).removeAnimatorListener(this)
                    // The result view ends shifted down by 50 dp.
                    findViewById<LottieAnimationView>(PoetryResources.ViewIds.magicStoneViewQues).translationY = AutoSizeUtils.dp2px(context, 50f).toFloat()
                    questionHandler?.postDelayed({
                        resultRunnable.run()
                    }, 1000)
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                    LoganUtils.logDebug(TAG, "magicStoneView onAnimationStart")
                    // When the score is limited, the limit image replaces the add image. Otherwise
                    // the add image appears 4000 ms after the start at 1.3 scale, then returns to
                    // 1.0 and hides after another 500 ms.
                    if (PoemScoreStore.Companion.isLimited()) {
                        findViewById<ImageView>(PoetryResources.ViewIds.magicStoneLimitQues).visibility = View.VISIBLE
                        findViewById<ImageView>(PoetryResources.ViewIds.magicStoneAddQues).visibility = View.GONE
                    } else {
                        findViewById<ImageView>(PoetryResources.ViewIds.magicStoneLimitQues).visibility = View.GONE
                        questionHandler?.postDelayed({
                            findViewById<ImageView>(PoetryResources.ViewIds.magicStoneAddQues)?.visibility = View.VISIBLE
                            findViewById<ImageView>(PoetryResources.ViewIds.magicStoneAddQues)?.scaleX = 1.3f
                            findViewById<ImageView>(PoetryResources.ViewIds.magicStoneAddQues)?.scaleY = 1.3f
                            questionHandler?.postDelayed({
                                findViewById<ImageView>(PoetryResources.ViewIds.magicStoneAddQues)?.scaleX = 1.0f
                                findViewById<ImageView>(PoetryResources.ViewIds.magicStoneAddQues)?.scaleY = 1.0f
                                findViewById<ImageView>(PoetryResources.ViewIds.magicStoneAddQues)?.visibility = View.GONE
                            }, 500)
                        }, 4000)
                    }
                }
            })
            // A playback exception is printed and swallowed; in that case the end listener never
            // fires, so resultRunnable does not run.
            try {
                findViewById<LottieAnimationView>(PoetryResources.ViewIds.magicStoneViewQues)?.playAnimWithoutSystemScaleValue (findViewById<LottieAnimationView>(PoetryResources.ViewIds.magicStoneViewQues))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
