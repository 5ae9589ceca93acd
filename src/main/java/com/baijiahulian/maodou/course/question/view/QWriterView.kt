/*
 * A web-based writing question of type 108. setSessionAndQuestionV3 stores the character to write,
 * onAdd shows a Lottie loading overlay, and showQuestion records the start time. After 600 ms,
 * showQuestion also hides the overlay, stops the video and calls readyWriter() in the page. The
 * page talks back through WriterJs, registered as "maodou". Its getData hands the stored character
 * to recieveData, and settlementComplete reports the error count and elapsed seconds.
 */
package com.baijiahulian.maodou.course.question.view

import android.content.Context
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
import com.baijiahulian.maodou.course.v3.Question
import com.baijiahulian.maodou.course.v3.Session
import com.baijiahulian.maodou.utils.AnimationListener
import com.valdenix.maodou.poetry.R
import me.jessyan.autosize.utils.ScreenUtils
import org.json.JSONObject
import java.io.File

class QWriterView : BaseWebQuestionView {

    /**
     * Keeps its initial value unless the regulation is an RWriteWord.
     */
    private var writeCharacter = ""

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int, defStyleRes: Int) : super(context, attrs, defStyle, defStyleRes)

    override fun getType(): Int =
        108

    override fun initWebView() {
        super.initWebView()

        LoganUtils.instance.logDebug(TAG,"init Webview")

        findViewById<WebView>(R.id.questionWebView)?.apply {
            // An interface added this way is visible only to pages loaded after the call.
            addJavascriptInterface(WriterJs(), "maodou")
        }
        findViewById<ImageView>(R.id.commonBack).setOnClickListenerWithEffect {
            back()
        }
    }

    override fun getUrl(): String {
        // Width and height come from the screen size array, so a 1920x1080 screen gives
        // "?width=1920&height=1080".
        return BackendEnv.instance.apiUrl + "/writerqz?width=${ScreenUtils.getScreenSize(context)[0]}&height=${ScreenUtils.getScreenSize(context)[1]}"
    }

    override fun getLoadBaseUrl(): String {
        return "file://" + context.filesDir.absolutePath + File.separator + "mweb" + File.separator
    }

    override fun getIndexUrl(): String {
        return context.filesDir.absolutePath + File.separator + "mweb" + File.separator
    }

    override fun onAdd(qPosition: Int, sPosition: Int, delayTime: Long) {
        super.onAdd(qPosition, sPosition, delayTime)
        LoganUtils.instance.logDebug(TAG,"onAdd $qPosition  $sPosition  $delayTime")
        findViewById<ConstraintLayout>(R.id.loadingCl).visibility = View.VISIBLE
        // The assets folder is set before setAnimation so the JSON's image references can be
        // resolved.
        findViewById<LottieAnimationView>(R.id.loadingAv).imageAssetsFolder = "images"
        findViewById<LottieAnimationView>(R.id.loadingAv).setAnimation("lottie_loading.json")
        // The overlay stays visible until the delayed block in showQuestion cancels and hides it.
        findViewById<LottieAnimationView>(R.id.loadingAv).playAnimWithoutSystemScaleValue(findViewById<LottieAnimationView>(R.id.loadingAv))
    }

    override fun setSessionAndQuestionV3(session: Session, question: Question) {
        super.setSessionAndQuestionV3(session, question)
        // Only an RWriteWord regulation carries qText, so other regulations leave writeCharacter
        // unchanged.
        if(regulation is BaseRegulation.RWriteWord){
            writeCharacter = (regulation as BaseRegulation.RWriteWord).qText
        }

    }

    companion object {
        const val TAG = "QWriterView"
    }

    override fun showQuestion() {
        super.showQuestion()
        if(verifyActivity()){
            LoganUtils.instance.logDebug(TAG,"showQuestion")
            // The start time is set only once, so showing the question again keeps the first
            // timestamp.
            if (startQuestionTime == 0L) {
                startQuestionTime = System.currentTimeMillis()
            }
            questionView = findViewById<WebView>(R.id.questionWebView)
            // The error count restarts at zero on every showing.
            selectErrorNumber = 0
            visibility = View.VISIBLE
            // The cover and loading overlay are removed only through this post, so a null
            // questionHandler leaves them on screen.
            questionHandler?.postDelayed({
                findViewById<ImageView>(R.id.coverview).visibility = View.GONE
                findViewById<LottieAnimationView>(R.id.loadingAv).cancelAnimation()
                findViewById<ConstraintLayout>(R.id.loadingCl).visibility = View.GONE
                LoganUtils.instance.logDebug(TAG,"readyWriter")
                videoListener?.stopPlay()
                findViewById<WebView>(R.id.questionWebView)?.loadUrl("javascript:readyWriter()")
            },600)
        }

    }

    /**
     * Both branches end the listener immediately, and no animation is played in either direction.
     */
    override fun transferAnim(turnToRight: Boolean, listener: AnimationListener?) {
        if(turnToRight && !needToPlayEnterAnim()){
            listener?.onAnimEnd()
        }else {
            listener?.onAnimEnd()
        }
    }

    override fun needTips(): Boolean {
        return false
    }

    inner class WriterJs : BaseJsBridge(){

        @JavascriptInterface
        fun settlementComplete(msg: String?) {
            LoganUtils.instance.logDebug("BaseJsBridge","Wrterjs :settlementComplete")
            // Elapsed time is integer-divided into seconds: a start of 10000 and an end of 95400
            // gives 85.
            questionHandler?.post { qListener?.showMagicStoneLottie(selectErrorNumber,"","","",0,(endQuestionTime-startQuestionTime)/1000) }

        }

        @JavascriptInterface
        fun getData() {
            LoganUtils.instance.logDebug("BaseJsBridge","Wrterjs :getdata")
            val data = writeCharacter
            // JavascriptInterface methods run on a WebView background thread, so the page call is
            // posted through questionHandler instead of being made here. A character 字 arrives as
            // recieveData("字").
            questionHandler?.postDelayed({
                // Quote the value as a JS string literal so it cannot break out of the call
                findViewById<WebView>(R.id.questionWebView)?.loadUrl("javascript:recieveData(${JSONObject.quote(data)})")
            },500)

        }
    }

}
