/*
 * Question view that renders its content in a WebView. preload sets up the WebView, reads
 * index.html from the directory given by getIndexUrl on an IO thread, and loads that text on the
 * main thread against getLoadBaseUrl. Two flags are checked from both sides: loadFinished is set
 * when progress reaches 100, and onAddFinished is set in onAdd. Whichever event comes last posts
 * SHOW_QUESTION after 200 ms. The screen size, read at construction and again on landscape
 * changes, sets the WebView's size. releaseQuestion cancels the read and tears down the WebView.
 */
package com.baijiahulian.maodou.course.question.view

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.webkit.WebChromeClient
import android.webkit.WebView

import androidx.constraintlayout.widget.ConstraintLayout

import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.utils.FileUtils2
import com.valdenix.maodou.poetry.R

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.android.synthetic.main.q_webview_layout.view.*

import me.jessyan.autosize.utils.ScreenUtils

abstract class BaseWebQuestionView : BaseQuestionView {

    companion object {

        val TAG = "baseWebQuestionView"
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    var screenWidth: Int
    var screenHeight: Int

    override fun getLayoutId(): Int {
        return R.layout.q_webview_layout
    }

    //是否加载结束
    private var loadFinished = AtomicBoolean(false)
    private var onAddFinished = AtomicBoolean(false)
    private var mDisposable: Disposable? = null

    init {
        // Index 0 of the screen size array is the width and index 1 is the height. The superclass
        // init has already inflated q_webview_layout by the time this runs.
        screenWidth = ScreenUtils.getScreenSize(context)[0]
        screenHeight = ScreenUtils.getScreenSize(context)[1]
    }

    override fun preload() {
        LoganUtils.logDebug(TAG, "preload")
        initWebView()
    }

    override fun onAdd(qPosition: Int, sPosition: Int, delayTime: Long) {
        super.onAdd(qPosition, sPosition, delayTime)
        LoganUtils.logDebug(TAG, "onAdd")
        onAddFinished.set(true)
        // This covers the case where the page finished loading before the view was added.
        // Otherwise the progress callback posts the message.
        if (loadFinished.get()) {
            LoganUtils.logDebug(TAG, "sendEmptyMessageDelayed(SHOW_QUESTION)")
            questionHandler?.sendEmptyMessageDelayed(SHOW_QUESTION, 200)
        }
    }


    open fun initWebView() {
        LoganUtils.logDebug(TAG, "initWebView: 开始")
        LoganUtils.logDebug(TAG, "onConfigurationChanged : w: " + screenWidth + "  h: " + screenHeight)
        // If either dimension is -1, the WebView keeps the layout params from its layout file.
        if (screenWidth != -1 && screenHeight != -1) {
            var layoutParams = ConstraintLayout.LayoutParams(screenWidth, screenHeight)
            questionWebView.layoutParams = layoutParams
        }
        var webSetting = questionWebView?.settings
        webSetting?.javaScriptEnabled = true
        webSetting?.allowFileAccess = true
        webSetting?.allowContentAccess = true
        webSetting?.domStorageEnabled = true
        webSetting?.allowFileAccessFromFileURLs = true
        // Scripts in a file page may read other file URLs but not content from any other origin.
        webSetting?.allowUniversalAccessFromFileURLs = false
        questionWebView?.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                LoganUtils.logDebug(TAG, "newProgress: $newProgress")
                if (newProgress == 100) {
                    loadFinished.set(true)
                    if (onAddFinished.get()) {
                        questionHandler?.sendEmptyMessageDelayed(SHOW_QUESTION, 200)
                    }
                }
            }
        }
        // The file read is deferred into fromCallable so that it runs on the io scheduler.
        val indexPath = getIndexUrl() + "index.html"
        // The path is formed by plain concatenation, so getIndexUrl must end with a separator:
        // "dir/" gives "dir/index.html".
        mDisposable = Observable.fromCallable { FileUtils2.readTextFile(indexPath) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ t ->
                    LoganUtils.logDebug(TAG, "getHtmlFromFile: $t  ${getLoadBaseUrl()}")
                    // Relative references in the HTML resolve against getLoadBaseUrl, not against
                    // the file the text was read from.
                    questionWebView.loadDataWithBaseURL(getLoadBaseUrl(), t, "text/html", "UTF-8", null)

                }, {
                    // On a failed read no page is loaded by this call, and the error is only
                    // printed.
                    it.printStackTrace()
                })
        LoganUtils.logDebug(TAG, "initWebView: 结束")
    }

    /**
     * 获取资源root url
     */
    abstract fun getLoadBaseUrl(): String

    /**
     * 题型路径
     */
    abstract fun getUrl(): String?

    abstract fun getIndexUrl(): String

    override fun releaseQuestion() {
        // The pending read is cancelled first, so its result cannot reach a WebView that is about
        // to be destroyed.
        mDisposable?.dispose()
        questionWebView?.webChromeClient = null

        // The page is blanked and the history cleared before the WebView is removed from the
        // hierarchy and destroyed.
        questionWebView?.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
        questionWebView?.clearHistory()

        removeView(questionWebView)
        questionWebView?.destroy()
        super.releaseQuestion()
    }


    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Only a change to landscape re-measures the screen; other orientations keep the last
        // size.
        if (newConfig?.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            screenWidth = ScreenUtils.getScreenSize(context)[0]
            screenHeight = ScreenUtils.getScreenSize(context)[1]

            var layoutParams = ConstraintLayout.LayoutParams(screenWidth, screenHeight)
            questionWebView.layoutParams = layoutParams
            LoganUtils.logDebug(TAG, "onConfigurationChanged : w: " + screenWidth + "  h: " + screenHeight)
        }
    }
}
