/*
 * Runs a bubble game question inside a WebView and exchanges data with the page through a
 * JavaScript bridge. onAdd shows a cover and a looping loading animation. showQuestion checks the
 * regulation, then after 100 ms hides the loading layer and sets isShow. When the page calls
 * getBubbleDetail, the bridge swaps resource keys in questionV3 for local file paths and, after
 * 500 ms, sends the JSON to the page and sets flagCallBack. Both delayed steps run on the UI
 * thread, so whichever runs second calls startBubbleGame. The page reports the result through
 * bubbleGameOver, which turns a star count into an error number for qListener.
 */
package com.baijiahulian.maodou.course.question.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.course.manager.BaseRegulation
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.utils.AnimationListener
import com.valdenix.maodou.poetry.PoetryResources.ViewIds
import com.valdenix.maodou.poetry.R
import com.google.gson.Gson
import me.jessyan.autosize.utils.ScreenUtils
import org.json.JSONException
import org.json.JSONObject
import java.io.File

/**
 * The page is loaded from the mbubble folder under the app's files directory and is reached
 * through the bridge registered in initWebView.
 */
class QBubbleView : BaseWebQuestionView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes)

    companion object {
        const val TAG = "QBubbleView"
    }

    /**
     * Set once the question JSON has been handed to the page; showQuestion's delayed step reads it
     * to decide whether it must start the game itself.
     */
    var flagCallBack = false
    /**
     * Set when the loading layer is hidden; getBubbleDetail's delayed step reads it to decide
     * whether it must start the game itself.
     */
    var isShow = false

    override fun initWebView() {
        super.initWebView()

        // 增加 javaScript 与 Android交互接口
        LoganUtils.instance.logDebug(TAG, "init Webview")
        // addJavascriptInterface exposes the bridge to page script as window.maodou, so the page
        // calls methods such as window.maodou.getBubbleDetail(...).
        findViewById<WebView>(ViewIds.questionWebView)?.addJavascriptInterface(
            BubbleJs(),
            "maodou"
        )

        findViewById<ImageView>(ViewIds.commonBack).setOnClickListenerWithEffect {
            back()
        }
    }

    override fun getType(): Int {
        return 107
    }

    override fun needTips(): Boolean {
        return false
    }

    override fun getUrl(): String {
        // For a 1920x1080 screen this gives apiUrl + "/writerqz?width=1920&height=1080"; index 0
        // of the size array is used as width and index 1 as height.
        return BackendEnv.instance.apiUrl + "/writerqz?width=" + ScreenUtils.getScreenSize(context)[0] +
                "&height=" + ScreenUtils.getScreenSize(context)[1]
    }

    override fun getLoadBaseUrl(): String {
        val fileStorageRoot: File = context.filesDir
        return "file://${fileStorageRoot.absolutePath}" + File.separator + "mbubble" + File.separator
    }

    override fun getIndexUrl(): String {
        val fileStorageRoot: File = context.filesDir
        // Plain file-system form of the local page folder, "<filesDir>/mbubble/", with no URL
        // scheme.
        return "${fileStorageRoot.absolutePath}${File.separator}mbubble${File.separator}"
    }

    override fun onAdd(qPosition: Int, sPosition: Int, delayTime: Long) {
        super.onAdd(qPosition, sPosition, delayTime)
        findViewById<ImageView>(ViewIds.coverview).setImageResource(R.drawable.q_choice_has_board_bj)
        LoganUtils.instance.logDebug(TAG, "onAdd $qPosition  $sPosition  $delayTime")
        findViewById<ConstraintLayout>(ViewIds.loadingCl).visibility = View.VISIBLE
        // The assets folder is set before the animation so images referenced by
        // lottie_loading.json resolve from assets/images.
        findViewById<LottieAnimationView>(ViewIds.loadingAv).setImageAssetsFolder("images")
        findViewById<LottieAnimationView>(ViewIds.loadingAv).setAnimation("lottie_loading.json")
        findViewById<LottieAnimationView>(ViewIds.loadingAv)
            .playAnimWithoutSystemScaleValue(findViewById<LottieAnimationView>(ViewIds.loadingAv))
    }

    override fun showQuestion() {
        super.showQuestion()
        LoganUtils.instance.logDebug(TAG, "showQuestion")
        if (!verifyActivity()) {
            return
        }
        // A null regulation, or one of any type other than RBubble, skips straight to the next
        // question through the handler message.
        if (regulation == null || (regulation !is BaseRegulation.RBubble)) {
            questionHandler?.sendEmptyMessage(SKIP_TO_NEXT)
            return
        }
        questionView = findViewById(ViewIds.questionWebView)
        // Cleared so a result from an earlier run does not carry over before bubbleGameOver sets
        // it again.
        selectErrorNumber = 0
        visibility = View.VISIBLE
        // The loading layer is hidden 100 ms later on the UI thread, and only then is isShow set.
        findViewById<WebView>(ViewIds.questionWebView).postDelayed({
            findViewById<ImageView>(ViewIds.coverview).visibility = View.GONE
            findViewById<LottieAnimationView>(ViewIds.loadingAv).cancelAnimation()
            findViewById<ConstraintLayout>(ViewIds.loadingCl).visibility = View.GONE
            isShow = true
            if (flagCallBack) {
                LoganUtils.instance.logDebug(TAG, "执行js命令 startBubbleGame")
                findViewById<WebView>(ViewIds.questionWebView).evaluateJavascript(
                    "javascript:window.callbackMap.startBubbleGame()",
                    null
                )
                // Only the first start keeps its timestamp: a nonzero startQuestionTime is left as
                // it is.
                if (startQuestionTime == 0L) {
                    startQuestionTime = System.currentTimeMillis()
                }
            }
        }, 100)
    }

    override fun cloudExitAnimEnd() {
        super.cloudExitAnimEnd()
        // Re-running initWebView registers the bridge and the back-button listener again after the
        // parent's exit handling.
        initWebView()
        videoListener?.stopPlay()
    }


    /**
     * Plays no animation in either direction; every path ends by calling the listener at once, so
     * callers waiting on it are never held up.
     */
    override fun transferAnim(show: Boolean, animationListener: AnimationListener?) {
        if (show && !needToPlayEnterAnim()) {
            animationListener?.onAnimEnd()
            return
        }

        // No animation of its own here, only report the end
        animationListener?.onAnimEnd()

    }

    inner class BubbleJs : BaseJsBridge() {
        @JavascriptInterface
        fun getBubbleDetail(data: String) {
            LoganUtils.instance.logDebug("BaseJsBridge", "getBubbleDetail:$data")

            LoganUtils.instance.logDebug("BaseJsBridge", "questionV3:$questionV3")

            // Selection bodies of type selectImage or selectAudio hold a resource key in content;
            // if ResourceManager finds an existing file for it, content is replaced in place with
            // the absolute path, otherwise it is left unchanged.
            questionV3.qSelection.forEach { qSelection ->
                qSelection.body.forEach { qSelectionBody ->
                    if (qSelectionBody.typeEnum == "selectImage" ||
                        qSelectionBody.typeEnum == "selectAudio"
                    ) {
                        // 判断本地资源
                        LoganUtils.instance.logDebug(
                            "BaseJsBridge",
                            "本地资源qSelection md5:${qSelectionBody.content}"
                        )
                        if (!TextUtils.isEmpty(qSelectionBody.content)) {
                            val file = ResourceManager.instance.getFile(qSelectionBody.content!!)
                            if (file != null && file.exists()) {
                                LoganUtils.instance.logDebug(
                                    "BaseJsBridge",
                                    "本地资源路径qSelection :${file.absolutePath}"
                                )
                                qSelectionBody.content = file.absolutePath
                            }
                        }
                    }
                }
            }

            // Question bodies of type qAudio get the same key-to-local-path swap; other body types
            // pass through untouched.
            questionV3.qBody.forEach { qBody ->
                if (qBody.typeEnum == "qAudio") {
                    if (!TextUtils.isEmpty(qBody.content)) {
                        val file = ResourceManager.instance.getFile(qBody.content!!)
                        if (file != null && file.exists()) {
                            LoganUtils.instance.logDebug(
                                "BaseJsBridge",
                                "本地资源路径 qBody:${file.absolutePath}"
                            )
                            qBody.content = file.absolutePath
                        }
                    }
                }
            }

            // Serializes the whole questionV3, including the paths just written into it.
            val json = Gson().toJson(questionV3)

            LoganUtils.instance.logDebug("BaseJsBridge", "json:$json")
            // After 500 ms on the UI thread, the JSON is inserted directly as the argument of the
            // page callback.
            findViewById<WebView>(ViewIds.questionWebView)?.postDelayed({
                findViewById<WebView>(ViewIds.questionWebView)?.evaluateJavascript(
                    "javascript:window.callbackMap.getBubbleDetailCallback($json)",
                    null
                )
                flagCallBack = true
                if (isShow) {
                    LoganUtils.instance.logDebug("BaseJsBridge", "执行js命令 startBubbleGame")
                    findViewById<WebView>(ViewIds.questionWebView).evaluateJavascript(
                        "javascript:window.callbackMap.startBubbleGame()",
                        null
                    )
                    if (startQuestionTime == 0L) {
                        startQuestionTime = System.currentTimeMillis()
                    }
                }
            }, 500)
        }

        @JavascriptInterface
        fun getData() {
        }

        @JavascriptInterface
        @Throws(JSONException::class)
        fun bubbleGameOver(data: String) {

            // An empty result string returns without setting selectErrorNumber or notifying the
            // listener.
            if (TextUtils.isEmpty(data)) {
                LoganUtils.instance.logDebug("BaseJsBridge", "bubbleGameOver 参入参数为空")
                return
            }

            LoganUtils.instance.logDebug("BaseJsBridge", "bubbleGameOver 参入参数:$data")
            // Malformed data makes JSONObject throw JSONException, which the method declares
            // rather than catches.
            val json = JSONObject(data)
            // Three stars map to 0 errors and two stars to 1. Any other value maps to 2, including
            // a missing "star" key, since optInt then returns 0. For example, {"star":2} gives 1.
            selectErrorNumber = when (json.optInt("star")) {
                2 -> {
                    1
                }
                3 -> {
                    0
                }
                else -> {
                    2
                }
            }

            // The listener runs on questionHandler's thread; the time passed is in whole seconds
            // by integer division, so 12,500 ms becomes 12.
            questionHandler?.post {
                qListener?.showMagicStoneLottie(
                    selectErrorNumber, "", "", "", 0,
                    (endQuestionTime - startQuestionTime) / 1000
                )
            }

        }
    }

}
