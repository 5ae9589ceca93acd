/*
 * Shows one web page in the app. A caller builds the Intent with createIntent. onCreate reads the
 * extras, wires the close button, then sets up the WebView, which loads the URL and exposes a
 * bridge object to page scripts under the name maodou. The back key walks the page history before
 * closing the screen.
 */
package com.baijiahulian.maodou.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.base.BaseActivity
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.course.question.view.BaseJsBridge
import com.valdenix.maodou.poetry.R
import com.growingio.android.sdk.autoburry.VdsAgent
import kotlinx.android.synthetic.main.activity_web_view.*

class WebViewActivity : BaseActivity() {

    /**
     * 从哪个页面跳转过来
     */
    private var fromType = -1

    /**
     * 页面URL
     */
    private var pageUrl: String? = ""

    override fun getLayoutId() = R.layout.activity_web_view

    // initData must run before configureWebView, because configureWebView loads pageUrl; in the
    // other order it would see only the empty default.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 初始化界面数据
        initData()
        initListeners()
        configureWebView(webView)
    }

    // The back key steps back through page history first, and closes the screen only on the first
    // page.
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            goBackAndRefreshTitle()
        } else {
            finish()
        }
    }

    private fun goBackAndRefreshTitle() {
        webView.goBack()
        updateTitle()
    }


    // Takes the title from the current entry of a copy of the history list; a null entry leaves
    // the label as it was.
    private fun updateTitle() {
        val itemAtIndex = webView.copyBackForwardList().currentItem
        if (itemAtIndex != null) {
            LoganUtils.logDebug("WebViewActivity", "getWebTitle item.title: ${itemAtIndex.title}")
            webTitle.text = itemAtIndex.title
        }
    }

    /**
     * 初始化界面数据
     */
    private fun initData() {
        // A missing extra gives null here, and configureWebView then loads nothing.
        pageUrl = intent.getStringExtra(ARG_PAGE_URL)
        // An absent extra yields 0, not the field's initial -1; createIntent never sets it.
        fromType = intent.getIntExtra(ARG_FROM_TYPE, 0)
        LoganUtils.logDebug("WebViewActivity", "initData: url = $pageUrl")
        playBgMusic2(false)
    }

    private fun initListeners() {
        // Unlike the back key, this closes at once, whatever the page history holds.
        goBackBtn.setOnClickListenerWithoutEffect {
            finish()
        }
    }

    /**
     * 配置WebView
     * @param webView WebView控件
     */
    private fun configureWebView(webView: WebView) {
        webView.settings.domStorageEnabled = true
        webView.settings.javaScriptEnabled = true
        webView.settings.allowFileAccess = true
        // File access stays on, but pages loaded from file URLs cannot read other files or other
        // origins from script.
        webView.settings.allowFileAccessFromFileURLs = false
        webView.settings.allowUniversalAccessFromFileURLs = false
        // The interface is added before loadUrl so the first page loaded can already see it.
        webView.addJavascriptInterface(WebJsBridge(), "maodou")
        val url = pageUrl
        if (url != null) {
            webView.loadUrl(url)
            VdsAgent.loadUrl(webView, url)
        }
    }

    inner class WebJsBridge : BaseJsBridge()

    companion object {

        /**
         * Url跳转的参数Key
         */
        const val ARG_PAGE_URL = "url"

        /**
         * 从哪个类型界面跳转过来的Key
         */
        const val ARG_FROM_TYPE = "arg_param_from_type"

        fun createIntent(context: Context, url: String): Intent {
            return Intent(context, WebViewActivity::class.java).apply {
                putExtra(ARG_PAGE_URL, url)
            }
        }
    }
}
