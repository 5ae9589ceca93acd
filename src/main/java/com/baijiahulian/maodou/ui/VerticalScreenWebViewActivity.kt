/*
 * Hosts a portrait web page whose address comes from the intent's url extra; the back and close
 * buttons both just finish the screen. onCreate reads the URL first, then wires the buttons, then
 * configures the WebView and loads the page, so the URL is known before loading. Page scripts
 * reach the app through a bridge registered as maodou. From there they can open a WeChat mini
 * program, go home or open the invite screen, and the first two post HomeSpareThree or
 * HomeSpareOne on EventBus beforehand.
 */
package com.baijiahulian.maodou.ui

import android.content.Intent
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.home.HomeSpareOne
import com.baijiahulian.maodou.home.HomeSpareThree
import com.baijiahulian.maodou.ui.widgets.FontTextView
import com.baijiahulian.maodou.view.CustomWebView
import com.baijiahulian.maodou.viewmodel.PayViewModel
import com.valdenix.maodou.poetry.PoetryResources
import com.valdenix.maodou.poetry.wxapi.WxAppletHelper
import com.growingio.android.sdk.autoburry.VdsAgent
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class VerticalScreenWebViewActivity : PayWebViewActivity<PayViewModel>() {

    /**
     * Null when the intent has no url extra, in which case configureWebView loads no page.
     */
    private var url2: String? = ""

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initData()
        initListeners()
        configureWebView(findViewById<CustomWebView>(PoetryResources.ViewIds.webView))
    }

    private fun initData() {
        val intent: Intent = intent

        url2 = intent.getStringExtra("url")

        LoganUtils.logDebug("VerticalScreenWebViewActivity", "initData: url = $url2")
        showHideLoading2(false)
    }

    private fun initListeners() {
        findViewById<TextView>(PoetryResources.ViewIds.goBackBtn).setOnClickListenerWithoutEffect {
            finish()
        }
        findViewById<ImageView>(PoetryResources.ViewIds.closeBtn).setOnClickListenerWithoutEffect {
            finish()
        }
    }

    private fun configureWebView(webView: WebView) {
        // Caching is off, so each open fetches the page afresh; JavaScript and DOM storage are
        // enabled for the page and its bridge calls, while file URLs may not read other files or
        // other origins.
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webView.settings.domStorageEnabled = true
        webView.settings.javaScriptEnabled = true
        webView.settings.allowFileAccess = true
        webView.settings.allowFileAccessFromFileURLs = false
        webView.settings.allowUniversalAccessFromFileURLs = false
        // Page scripts call the JsBridge methods marked @JavascriptInterface through the global
        // name maodou.
        webView.addJavascriptInterface(JsBridge(), "maodou")

        findViewById<FontTextView>(PoetryResources.ViewIds.webTitle).text = "毛豆乐读"

        url2?.let {
            webView.loadUrl(it)
            VdsAgent.loadUrl(webView, it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // gotoHome may already have destroyed this WebView before finishing.
        findViewById<CustomWebView>(PoetryResources.ViewIds.webView)?.destroy()
    }

    /**
     * Extends WebJsBridge, overriding gotoHome and the no-argument gotoShare, and adds
     * callWeiXinApplet plus a gotoShare that takes data.
     */
    inner class JsBridge : WebJsBridge() {
        @JavascriptInterface
        fun callWeiXinApplet(data: String) {
            LoganUtils.logDebug("BaseJsBridge", "callWeiXinApplet-----传递参数:$data")
            // Malformed JSON makes this constructor throw JSONException; if path is missing or not
            // a string, neither the HomeSpareThree event nor the launch happens.
            val jsonObject = JSONObject(data)
            if (jsonObject.opt("path") != null && jsonObject.opt("path") is String) {
                EventBus.getDefault().post(HomeSpareThree())
                val path = jsonObject.opt("path") as String
                WxAppletHelper.launchMiniProgram(path)
            }
        }

        @JavascriptInterface
        override fun gotoHome() {
            // Bridge methods are called on a WebView background thread, so the view work and
            // navigation are moved to the UI thread here.
            runOnUiThread {
                LoganUtils.logDebug("BaseJsBridge", "gotoHome")
                EventBus.getDefault().post(HomeSpareOne())
                findViewById<CustomWebView>(PoetryResources.ViewIds.webView).destroy()
                ARouter.getInstance().build("/home/main").navigation(this@VerticalScreenWebViewActivity)
                finish()
            }
        }

        @JavascriptInterface
        fun gotoShare(data: String) {
            LoganUtils.logDebug("BaseJsBridge", "gotoShare is called data:$data")
            ARouter.getInstance().build("/ui/transfer_introduction/InviteActivity").navigation(this@VerticalScreenWebViewActivity)
        }

        @JavascriptInterface
        override fun gotoShare() {
            LoganUtils.logDebug("BaseJsBridge", "gotoShare is called")
            ARouter.getInstance().build("/ui/transfer_introduction/InviteActivity").navigation(this@VerticalScreenWebViewActivity)
        }
    }
}
