/*
 * Hosts a Cocos page in a WebView as a question view, optionally hides its start behind cloud
 * Lottie animations, and watches the video position to decide when the question appears. onAdd
 * keeps the view invisible, runs parseData to set needShowCloud, may start the poll timer, and
 * loads the page at once unless clouds are needed. In that case showQuestion shows the cover,
 * plays the cloud enter animation and then loads the page. The poll timer posts SHOW_QUESTION to
 * questionHandler. The timer and the disposable for the page read are released in releaseQuestion
 * and onActivityDestroy. The star result flow ends in resultRunnable, which calls
 * questionCallback.
 */
package com.baijiahulian.maodou.course.question.view

import android.animation.Animator
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.airbnb.lottie.LottieAnimationView
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.learntools.ui.LanteLorNativeApiAdapter
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.PoemScoreStore
import com.baijiahulian.maodou.lantelor.CopyLanteLorCocosWebView
import com.valdenix.maodou.poetry.PoetryResources

import io.reactivex.functions.Consumer
import io.reactivex.disposables.Disposable
import io.reactivex.Observable

import java.util.Timer
import java.util.TimerTask

import me.jessyan.autosize.utils.AutoSizeUtils
import me.jessyan.autosize.utils.ScreenUtils

/**
 * 基础native cocos与web混排类
 */
abstract class BaseNativeCocosWebQuestionView : BaseQuestionView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

    /**
     * Raw screen size read once at construction. initWebView applies it to the WebView only when
     * neither value is -1, and onConfigurationChanged replaces both values in landscape.
     */
    var screenWidth = ScreenUtils.getRawScreenSize(context)[0]
    var screenHeight = ScreenUtils.getRawScreenSize(context)[1]

    @Volatile
    private var currentPosition = 0L
    /**
     * At most one Timer is kept; startTimer cancels the previous one before it creates a new one,
     * so repeated calls do not stack pollers.
     */
    private var timer: Timer? = null
    /**
     * Holds the subscription that reads index.html off the main thread. It is disposed on release
     * and destroy so the load callback is not delivered to a released view.
     */
    private var mDisposable: Disposable? = null
    var cocosNativeApiAdapter: LanteLorNativeApiAdapter =
        LanteLorNativeApiAdapter()
    /**
     * Within this class it is only ever set to true, by parseData. It chooses whether the page
     * loads in onAdd or in showQuestion.
     */
    var needShowCloud: Boolean = false

    override fun getLayoutId(): Int {
        return PoetryResources.layout.q_cocos_question_webview_layout
    }

    /**
     * The call order matters: parseData must run before the needShowCloud check below. The timer
     * starts here only when qPosition is not 0 or sPosition is above 0. For example, qPosition 0
     * with sPosition 0 starts no timer, while qPosition 2 does. In the no-timer case, startTimer
     * is reached through cloudExitAnimEnd instead.
     */
    override fun onAdd(qPosition: Int, sPosition: Int, delayTime: Long) {
        super.onAdd(qPosition, sPosition, delayTime)
        LoganUtils.logDebug(TAG, "onAdd")
        visibility = View.INVISIBLE
        parseData()
        if (qPosition != 0 || sPosition > 0) {
            startTimer()
        }
        val back = findViewById<ImageView>(PoetryResources.ViewIds.cocosCommonBack)
        back.setOnClickListenerWithoutEffect {
            qListener?.back()
        }

        // Without clouds the page loads while the view is still invisible, so it can be ready by
        // showQuestion. With clouds, loading waits until the cover is on screen.
        if (!needShowCloud) {
            initWebView()
        }
    }

    abstract fun getIndexUrl(): String
    abstract fun getLoadBaseUrl(): String
    abstract fun getUrl(): String
    /**
     * needShowCloud becomes true only when this question is the first in the session list and the
     * regulation timestamp is exactly 0. A null regulation compares as null, not 0L, so it leaves
     * the flag unchanged.
     */
    open fun parseData() {
        //当前为第一题
        if (sessionV3.questionList.isNotEmpty() && sessionV3.questionList[0].questionId == questionV3.questionId && regulation?.commonTimeStamp == 0L) {
            needShowCloud = true
        }
        LoganUtils.logDebug(TAG, "parseData is called needShowCloud:$needShowCloud")
    }

    /**
     * Makes the view visible and stops the video. On the cloud path, the cover image is shown
     * before the enter animation and the page load, so the page is hidden until showCloudClose
     * removes the cover.
     */
    override fun showQuestion() {
        super.showQuestion()
        visibility = View.VISIBLE
        videoListener?.stopPlay()
        if (needShowCloud) {
            val coverView = findViewById<ImageView>(PoetryResources.ViewIds.coverViewForCocos)
            coverView?.visibility = View.VISIBLE
            showCloudEnter()
            initWebView()
        }
    }

    /**
     * Forwards the activity lifecycle to the Cocos WebView so the page pauses with the screen.
     */
    override fun onActivityPause() {
        super.onActivityPause()
        // The cast throws if the view with this id is not a CopyLanteLorCocosWebView.
        val questionWebView = findViewById<View>(PoetryResources.ViewIds.questionWebView) as CopyLanteLorCocosWebView
        questionWebView.pause()
    }

    override fun onActivityResume() {
        super.onActivityResume()
        // The same cast as in onActivityPause; it resumes the page when the activity returns.
        val questionWebView = findViewById<View>(PoetryResources.ViewIds.questionWebView) as CopyLanteLorCocosWebView
        questionWebView.resume()
    }

    /**
     * Safe to call repeatedly; cancelling stops all future ticks, and the field is cleared so
     * startTimer can make a fresh Timer.
     */
    private fun cancelTimer() {
        LoganUtils.logDebug(TAG, "cancelTimer() called")
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
    }

    /**
     * Starts polling only once the cloud exit animation has finished, so the question cannot
     * appear under the clouds.
     */
    override fun cloudExitAnimEnd() {
        LoganUtils.logDebug(TAG, "cloudExitAnimEnd")
        startTimer()
    }
    /**
     * The task runs at once and then every 30 ms on the Timer thread. A timestamp of 0 means show
     * immediately. Otherwise the question shows when the video position is strictly between
     * stamp-100 and stamp+200. For example, stamp 5000 accepts 4901 to 5199 ms, a 300 ms window
     * that is sampled about ten times.
     */
    private fun startTimer() {
        LoganUtils.logDebug(TAG, "startTimer() called")
        cancelTimer()
        timer = Timer()
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                // A missing video listener gives 0. With a non-zero timestamp, 0 matches only when
                // the stamp is under 100.
                currentPosition = videoListener?.getCurrentPosition() ?: 0
                if (regulation?.commonTimeStamp == 0L) {
                    LoganUtils.logDebug(TAG, "start timer delay 0")
                    // cancel() here stops only this TimerTask; the Timer object itself stays until
                    // cancelTimer runs.
                    cancel()
                    // 通知展示题目
                    questionHandler?.sendEmptyMessage(SHOW_QUESTION)
                    return
                }
                LoganUtils.logDebug(TAG, "choice start timer delay ${regulation?.commonTimeStamp} current : $currentPosition")
                // The timestamp is truncated to Int before the bounds are computed; the Long
                // position is then compared against those bounds.
                if (currentPosition > regulation!!.commonTimeStamp.toInt() - 100 && currentPosition < regulation!!.commonTimeStamp.toInt() + 200) {
                    LoganUtils.logDebug(TAG, "will to show question")
                    cancel()
                    questionHandler?.sendEmptyMessage(SHOW_QUESTION)
                }
            }
        }, 0, 30)
    }

    /**
     * Only landscape is handled. The WebView is resized to the current screen size, which replaces
     * the raw size taken at construction.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        if (newConfig?.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenWidth = ScreenUtils.getScreenSize(context)[0]
            screenHeight = ScreenUtils.getScreenSize(context)[1]
            var questionWebView = findViewById<CopyLanteLorCocosWebView>(PoetryResources.ViewIds.questionWebView)
            questionWebView.layoutParams = ConstraintLayout.LayoutParams(screenWidth, screenHeight)
            LoganUtils.logDebug(TAG, "onConfigurationChanged : w: $screenWidth  h: $screenHeight")
        }
    }
    /**
     * Loads the enter animation from the lantelor_cocos_enter asset folder and plays it. A failure
     * while playing is only printed, so the question flow continues without the animation.
     */
    private fun showCloudEnter() {

        LoganUtils.logDebug(TAG, "showCloudEnter: ")
        findViewById<LottieAnimationView>(PoetryResources.ViewIds.cloudEnterAnimForCocos)?.visibility = View.VISIBLE
        findViewById<LottieAnimationView>(PoetryResources.ViewIds.cloudEnterAnimForCocos)?.imageAssetsFolder =
            "lantelor_cocos_enter/images"
        findViewById<LottieAnimationView>(PoetryResources.ViewIds.cloudEnterAnimForCocos)?.setAnimation("lantelor_cocos_enter/data.json")
        try {
            findViewById<LottieAnimationView>(PoetryResources.ViewIds.cloudEnterAnimForCocos)?.playAnimWithoutSystemScaleValue(
                findViewById(PoetryResources.ViewIds.cloudEnterAnimForCocos))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
    /**
     * Hides the enter animation and plays the exit one. When the exit animation ends, both the
     * exit view and the cover go away, which reveals the WebView. Each call adds another listener
     * to the same view.
     */
    fun showCloudClose() {

        LoganUtils.logDebug(TAG, "showCloudClose: ")
        findViewById<LottieAnimationView>(PoetryResources.ViewIds.cloudExitAnimForCocos)?.visibility = View.VISIBLE
        findViewById<LottieAnimationView>(PoetryResources.ViewIds.cloudEnterAnimForCocos)?.visibility = View.GONE
        findViewById<LottieAnimationView>(PoetryResources.ViewIds.cloudExitAnimForCocos)?.imageAssetsFolder =
            "lantelor_cocos_exit/images"
        findViewById<LottieAnimationView>(PoetryResources.ViewIds.cloudExitAnimForCocos)?.setAnimation("lantelor_cocos_exit/data.json")
        try {
            findViewById<LottieAnimationView>(PoetryResources.ViewIds.cloudExitAnimForCocos)?.playAnimWithoutSystemScaleValue(
                findViewById(PoetryResources.ViewIds.cloudExitAnimForCocos))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        findViewById<LottieAnimationView>(PoetryResources.ViewIds.cloudExitAnimForCocos)?.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                findViewById<LottieAnimationView>(PoetryResources.ViewIds.cloudExitAnimForCocos)?.visibility = View.GONE
                findViewById<ImageView>(PoetryResources.ViewIds.coverViewForCocos)?.visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })

    }

    /**
     * Stops the position poll and any pending page read when the question is released.
     */
    override fun releaseQuestion() {
        super.releaseQuestion()
        cancelTimer()
        mDisposable?.dispose()
    }

    /**
     * Does the same cleanup as releaseQuestion in case the activity is destroyed first.
     */
    override fun onActivityDestroy() {
        super.onActivityDestroy()
        cancelTimer()
        mDisposable?.dispose()
    }


    /**
     * Sizing happens first, then settings and the chrome client, and the page load comes last so
     * it uses the configured WebView.
     */
    open fun initWebView() {
        if (screenWidth != -1 && screenHeight != -1) {
            val questionWebView = findViewById<CopyLanteLorCocosWebView>(PoetryResources.ViewIds.questionWebView)
            questionWebView.layoutParams = ConstraintLayout.LayoutParams(screenWidth, screenHeight)
        }
        val questionWebView = findViewById<CopyLanteLorCocosWebView>(PoetryResources.ViewIds.questionWebView)
        val settings = questionWebView?.settings
        settings?.javaScriptEnabled = true // 支持javascript脚本

        settings?.allowFileAccess = true // 设置可以支持本地文件
        settings?.allowContentAccess = true
        settings?.domStorageEnabled = true
        //允许加载Android本地资源
        settings?.allowFileAccessFromFileURLs = true
        // File pages may read other file URLs, while universal access stays off, so file scripts
        // cannot reach other origins.
        settings?.allowUniversalAccessFromFileURLs = false

        findViewById<CopyLanteLorCocosWebView>(PoetryResources.ViewIds.questionWebView)?.apply {
            webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(webView: WebView?, newProgress: Int) {
                    super.onProgressChanged(webView, newProgress)
                    LoganUtils.logDebug(TAG, "newProgress: " + newProgress)
                }
            }
        }
        // An empty index path makes the view load the base URL directly. Otherwise index.html is
        // read on the IO scheduler and loaded on the main thread with the base URL, so relative
        // resources resolve against it. The path is joined by plain concatenation, so "/a/game/"
        // becomes "/a/game/index.html" and must end with a separator.
        if (getIndexUrl().isEmpty()) {
            LoganUtils.logDebug(TAG, "getIndexUrl isEmpty,加载在线地址")
            val url = getLoadBaseUrl()
            questionWebView.loadUrl(url)
        } else {
            mDisposable = Observable.fromCallable<String> { FileUtils2.readTextFile("${getIndexUrl()}index.html") }
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(Consumer<String> { t ->
                    val questionWebView = findViewById<CopyLanteLorCocosWebView>(PoetryResources.ViewIds.questionWebView)
                    questionWebView.loadDataWithBaseURL(getLoadBaseUrl(), t, "text/html", "UTF-8", null)

                }, Consumer<Throwable> { t ->
                    t.printStackTrace()
                    LoganUtils.logDebug(TAG, "加载错误:" + t.message)
                })
        }
        LoganUtils.logDebug(TAG, "initWebView: 结束")
    }

    /**
     * Maps the error count to stars: 0 gives 3, 1 gives 2, and any other value, including
     * negatives, gives 1. The star count is reported along with the elapsed time, which is the
     * difference of the two time fields divided by 1000. The tone plays, then the animation runs.
     */
    private fun showMagicStoneLottie(selectErrorNumber: Int) {
        LoganUtils.logDebug(TAG, "showMagicStoneLottie called")
        val rootView = findViewById<ConstraintLayout>(PoetryResources.ViewIds.magicRootViewQues)

        rootView.visibility = View.VISIBLE

        var lottieLevelSrc = PoetryResources.drawable.start_one_static
        var correctNumber = 0
        var ani = ""
        var toneMp3 = ""
        when (selectErrorNumber) {
            0 -> {
                correctNumber = 3
                lottieLevelSrc = PoetryResources.drawable.start_three_static
                ani = "star/three"
                toneMp3 = "tone_excellent.mp3"
                findViewById<ImageView>(PoetryResources.ViewIds.magicStoneAddQues).setImageResource(PoetryResources.drawable.magic_add_three)
            }
            1 -> {
                correctNumber = 2
                lottieLevelSrc = PoetryResources.drawable.start_two_static
                ani = "star/two"
                toneMp3 = "tone_brilliant.mp3"
                findViewById<ImageView>(PoetryResources.ViewIds.magicStoneAddQues).setImageResource(PoetryResources.drawable.magic_add_two)
            }
            else -> {
                correctNumber = 1
                lottieLevelSrc = PoetryResources.drawable.start_one_static
                ani = "star/one"
                toneMp3 = "tone_keep_trying.mp3"
                findViewById<ImageView>(PoetryResources.ViewIds.magicStoneAddQues).setImageResource(PoetryResources.drawable.magic_add_one)
            }

        }
        report(
            sessionV3.sessionId,
            AuthManager.instance.uid,
            questionV3.questionId,
            questionV3.qTypeId,
            correctNumber,
            "",
            "",
            "",
            0,
            (endQuestionTime - startQuestionTime) / 1000
        )
        MediaUtil.playMp3(toneMp3, 1)

        // The background and the animation view are shown only if they are not already visible.
        if (findViewById<View>(PoetryResources.ViewIds.magicStoneBgQues).visibility != View.VISIBLE) {
            findViewById<View>(PoetryResources.ViewIds.magicStoneBgQues).visibility = View.VISIBLE
        }
        if (findViewById<LottieAnimationView>(PoetryResources.ViewIds.magicStoneViewQues).visibility != View.VISIBLE) {
            findViewById<LottieAnimationView>(PoetryResources.ViewIds.magicStoneViewQues).visibility = View.VISIBLE
        }
        // Below API 26 a static star image is shown instead of Lottie. After a fixed 3500 ms,
        // every magic stone view is hidden and resultRunnable runs.
        if (Build.VERSION.SDK_INT < 26) {
            LoganUtils.logDebug(TAG, "android 8 以下版本,播放静态图")
            findViewById<LottieAnimationView>(PoetryResources.ViewIds.magicStoneViewQues).setImageResource(lottieLevelSrc)
            if (PoemScoreStore.isMagicStoneLimited()) {
                findViewById<ImageView>(PoetryResources.ViewIds.magicStoneLimitQues).visibility = View.VISIBLE
                findViewById<ImageView>(PoetryResources.ViewIds.magicStoneAddQues).visibility = View.GONE
            } else {
                findViewById<ImageView>(PoetryResources.ViewIds.magicStoneLimitQues).visibility = View.GONE
                findViewById<ImageView>(PoetryResources.ViewIds.magicStoneAddQues).visibility = View.VISIBLE
            }

            questionHandler?.postDelayed({
                // Clears any listeners left from a previous Lottie run on this view before it is
                // hidden.
                findViewById<LottieAnimationView>(PoetryResources.ViewIds.magicStoneViewQues).removeAllAnimatorListeners()

                findViewById<View>(PoetryResources.ViewIds.magicStoneBgQues).visibility = View.GONE
                findViewById<LottieAnimationView>(PoetryResources.ViewIds.magicStoneViewQues).visibility = View.GONE
                findViewById<ImageView>(PoetryResources.ViewIds.magicStoneAddQues).visibility = View.GONE
                findViewById<ImageView>(PoetryResources.ViewIds.magicStoneLimitQues).visibility = View.GONE
                resultRunnable.run()
            }, 3500L)
        } else {
            LoganUtils.logDebug(TAG, "android 8 以上版本,播放Lottie")
            // repeatCount 0 plays the animation once, so onAnimationEnd fires and the result flow
            // can continue.
            findViewById<LottieAnimationView>(PoetryResources.ViewIds.magicStoneViewQues).repeatCount = 0
            findViewById<LottieAnimationView>(PoetryResources.ViewIds.magicStoneViewQues).imageAssetsFolder = "$ani/images"
            findViewById<LottieAnimationView>(PoetryResources.ViewIds.magicStoneViewQues).setAnimation("$ani/data.json")
            findViewById<LottieAnimationView>(PoetryResources.ViewIds.magicStoneViewQues).addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    LoganUtils.logDebug(TAG, "magicStoneView onAnimationStart")
                    // If the stone limit is reached, the limit badge is shown. If not, the add
                    // image appears 4000 ms after the start at 1.3 scale and is reset and hidden
                    // 500 ms later.
                    if (PoemScoreStore.isMagicStoneLimited()) {
                        findViewById<ImageView>(PoetryResources.ViewIds.magicStoneLimitQues).visibility = View.VISIBLE
                        findViewById<ImageView>(PoetryResources.ViewIds.magicStoneAddQues).visibility = View.GONE
                    } else {
                        findViewById<ImageView>(PoetryResources.ViewIds.magicStoneLimitQues).visibility = View.GONE
                        questionHandler?.postDelayed({
                            findViewById<ImageView>(PoetryResources.ViewIds.magicStoneAddQues).visibility = View.VISIBLE
                            findViewById<ImageView>(PoetryResources.ViewIds.magicStoneAddQues).scaleX = 1.3f
                            findViewById<ImageView>(PoetryResources.ViewIds.magicStoneAddQues).scaleY = 1.3f
                            questionHandler?.postDelayed({
                                findViewById<ImageView>(PoetryResources.ViewIds.magicStoneAddQues).scaleX = 1.0f
                                findViewById<ImageView>(PoetryResources.ViewIds.magicStoneAddQues).scaleY = 1.0f
                                findViewById<ImageView>(PoetryResources.ViewIds.magicStoneAddQues).visibility = View.GONE
                            }, 500L)
                        }, 4000)
                    }
                }

                override fun onAnimationEnd(animation: Animator) {
                    LoganUtils.logDebug(TAG, "magicStoneView onAnimationEnd() called")
                    // The listener removes itself so a later play of this view does not run the
                    // result flow again. It then shifts the view down by 50 dp and runs
                    // resultRunnable after 1000 ms.
                    findViewById<LottieAnimationView>(PoetryResources.ViewIds.magicStoneViewQues).removeAnimatorListener(this)
                    findViewById<LottieAnimationView>(PoetryResources.ViewIds.magicStoneViewQues).translationY = AutoSizeUtils.dp2px(context, 50f).toFloat()
                    questionHandler?.postDelayed({
                        resultRunnable.run()
                    }, 1000L)
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
            try {
                findViewById<LottieAnimationView>(PoetryResources.ViewIds.magicStoneViewQues)?.playAnimWithoutSystemScaleValue(
                    findViewById(PoetryResources.ViewIds.magicStoneViewQues))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    /**
     * Runs the external callback first and then hides the magic root, on both the static and the
     * Lottie path.
     */
    internal var resultRunnable = Runnable {
        questionCallback?.invoke()
        findViewById<ConstraintLayout>(PoetryResources.ViewIds.magicRootViewQues)?.visibility = View.GONE

    }
    /**
     * Set from outside the class; it stays null unless assigned, in which case resultRunnable only
     * hides the root.
     */
    internal var questionCallback: (() -> Unit)? = null
    companion object {
        const val TAG = "BaseNativeCocosWebQuestionView"
    }

}
