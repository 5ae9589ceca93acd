/*
 * Shows a routed url in a JSBridgeWebView and puts the page title in a toolbar text view. onCreate
 * injects the ARouter fields, reads the intent flags, then builds the WebView; if building fails,
 * the activity closes. The chrome and view clients are inner classes. They log page events, set
 * the title, inject a bundled debug console script per page url when a shared flag allows it, and
 * finish the activity when the renderer is gone. loadUrl can append a fresh request id. onDestroy
 * clears the view's internal handler before detaching and destroying it.
 */
package com.baijiahulian.maodou.common_athena.ui

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.webkit.ConsoleMessage
import android.webkit.RenderProcessGoneDetail
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.executor.AppExecutors
import com.ixtavan.ei.common.mvvm.MvvmActivity
import com.ixtavan.ei.common.utils.AppUtils
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.common.utils.showToast
import com.ixtavan.lib.jsbridge.JSBridgeWebView
import com.baijiahulian.maodou.common_athena.R
import com.baijiahulian.maodou.common_athena.repo.AuthTokenViewModelFactory
import com.baijiahulian.maodou.common_athena.repo.AthenaAuthRepository
import com.baijiahulian.maodou.common_athena.viewmodel.AuthTokenViewModel
import com.baijiahulian.maodou.ui.widgets.FontTextView
import com.bumptech.glide.Glide
import com.growingio.android.sdk.autoburry.VdsAgent
import java.io.InputStream
import java.lang.reflect.Field
import java.util.UUID

open class WebBrowserActivity : MvvmActivity<AuthTokenViewModel>(),
    View.OnClickListener {


    /**
     * Stays null until ARouter's inject call in onCreate fills it, and readIntentExtras copies it
     * only after that.
     */
    @Autowired
    @JvmField
    var url: String? = null


    /**
     * Assigned in initWebView; onDestroy checks isInitialized because initWebView can throw before
     * the assignment.
     */
    protected lateinit var webView: JSBridgeWebView

    private var title: String? = null
    private lateinit var rootLayout: ViewGroup
    private var useWpsOpen = false
    private var normalizedUrl: String? = null
    private var needRequestId: Boolean? = null
    /**
     * Page urls that already got the console script; onLoadResource skips injecting again for any
     * url marked true.
     */
    private var consoleLoadedUrls: MutableMap<String, Boolean> = LinkedHashMap()
    private val TAG = "WebBrowserActivity"
    private var showMoreView = true
    override fun getLayoutId(): Int {
        return R.layout.activity_web_athena
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before readIntentExtras, which derives normalizedUrl from the injected url.
        ARouter.getInstance().inject(this)
        readIntentExtras()

        // Catches any Throwable, not only Exception; it is logged, a toast is shown and the
        // activity finishes.
        try {
            initWebView()
        } catch (e: Throwable) {
            e.printStackTrace()
            LoganUtils.logDebug(TAG, "onCreate: initView error $e")
            showToast("WebView初始化失败")
            finish()
        }
    }

    /**
     * Every load passes through appendRequestId, so an id is added only when the intent set
     * needRequestId.
     */
    open fun loadUrl(url: String) {
        LoganUtils.logDebug(TAG, "startLoadUrl:$url")
        webView.loadUrl(appendRequestId(url))
    }

    /**
     * Builds a new UUID on every call, even when it goes unused. A url with no query, such as a/p,
     * becomes a/p?x-request-id=<uuid>; a url with ?k=1 gets &x-request-id=<uuid> appended. If
     * reading the query throws, for example on an opaque URI where queryParameterNames is
     * unsupported, the original url is returned unchanged.
     */
    private fun appendRequestId(url: String): String {
        var resultUrl = url
        val uuid: String = UUID.randomUUID().toString()
        // needRequestId is a nullable Boolean, so null counts the same as false.
        if (needRequestId == true) {
            try {
                val uri = Uri.parse(url)
                val queryParameterNames = uri.queryParameterNames
                resultUrl = if (queryParameterNames == null || queryParameterNames.isEmpty()) {
                    "$url?x-request-id=$uuid"
                } else {
                    "$url&x-request-id=$uuid"
                }
                LoganUtils.logInfo(
                    TAG, "resultUrl = " + resultUrl + ",currentTime = " +
                            System.currentTimeMillis()
                )
            } catch (e: Exception) {
                LoganUtils.logError(TAG, "parseUrl exception " + e.message)
                e.printStackTrace()
            }
        }
        return resultUrl
    }


    /**
     * MvvmActivity creates AuthTokenViewModel through this factory, backed by the shared
     * repository instance.
     */
    override fun getViewModelFactory(): ViewModelProvider.Factory {
        val repository = AthenaAuthRepository.getInstance()
        return AuthTokenViewModelFactory(repository)
    }

    override fun onDestroy() {
        super.onDestroy()
        clearMainThreadHandler()
        // The guard covers the case where initWebView failed; the view is removed from its parent
        // before destroy().
        if (::webView.isInitialized) {
            (webView.parent as? ViewGroup)?.removeView(webView)
            webView.destroy()
        }
    }

    /**
     * Uses reflection to read a field named mainThreadHandler from webView's runtime class and
     * remove all of its pending callbacks and messages. getDeclaredField searches only that exact
     * class. A missing field, or a webView that was never set, raises an exception that is just
     * printed.
     */
    private fun clearMainThreadHandler() {
        try {
            val field: Field = webView.javaClass.getDeclaredField("mainThreadHandler")
            field.isAccessible = true
            val handler = field[webView] as Handler
            handler.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Creates the view in code and adds it to rootView to fill its parent. createChromeClient and
     * createWebViewClient are open, so subclasses can supply other clients.
     */
    open fun initWebView() {
        rootLayout = findViewById(R.id.rootView)
        webView = JSBridgeWebView(this)
        val webSettings = webView.settings
        val userAgentString = webSettings.userAgentString
        // Removes two fixed tokens from the default agent; each token includes its surrounding
        // spaces, so only exact matches inside the string are removed. The result then gets
        // -feihua-android-<versionName> base-lingxi appended. For example, X AgentWeb/4.1.3 Y
        // becomes XY-feihua-android-<versionName> base-lingxi.
        webSettings.userAgentString =
            userAgentString.replace(" AgentWeb/4.1.3 ", "").replace(" UCBrowser/11.6.4.950 ", "") +
                    "-" + String.format(
                "feihua-android-%s",
                AppUtils.getVersionName(this@WebBrowserActivity)
            ) +
                    " base-lingxi"

        LoganUtils.logDebug(TAG, "userAgentString:" + webSettings.userAgentString)
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        webSettings.useWideViewPort = true
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.setSupportZoom(true) // Enable pinch-to-zoom support
        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = false // Hide zoom controls
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        // Pages loaded from file URLs may not reach content from other origins.
        webSettings.allowUniversalAccessFromFileURLs = false

        val chromeClient = createChromeClient()
        webView.setWebChromeClient(chromeClient)
        // The same client instance is also registered with VdsAgent.
        VdsAgent.setWebChromeClient(webView, chromeClient)
        webView.setWebViewClient(createWebViewClient())
        rootLayout.addView(webView, MATCH_PARENT, MATCH_PARENT)
    }

    open fun createChromeClient(): WebChromeClient {
        return WebChromeClientImpl()
    }

    open fun createWebViewClient(): WebViewClient {
        return WebViewClientImpl()
    }

    private fun loadConsole(view: WebView) {
        // Returns at once unless the shared debugConsoleEnabled flag is true, and also when the
        // page has no url yet.
        if (!debugConsoleEnabled) {
            return
        } else if (view.url == null) {
            return
        }
        LoganUtils.logDebug(TAG, "loadConsole:url= ${view.url}")
        try {
            // Reads the asset with one read sized by available(), decodes it with the platform
            // default charset, and evaluates it in the page. The callback only logs the result.
            val inputStream: InputStream = assets.open("vconsole.min.js")
            val consoleJs = ByteArray(inputStream.available())
            inputStream.read(consoleJs)
            inputStream.close()
            val str = String(consoleJs)
            view.evaluateJavascript(str, object : ValueCallback<String> {
                override fun onReceiveValue(value: String?) {
                    logConsoleResult(value)
                }

                fun logConsoleResult(value: String?) {
                    LoganUtils.logDebug(TAG, "loadConsole: $value")
                }
            })
            // Marks the url right after queuing the script, so later .js loads in onLoadResource
            // do not queue it again.
            if (!view.url.isNullOrEmpty()) consoleLoadedUrls[view.url!!] = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyDown(keyCode, event)
    }


    /**
     * Defaults are showMoreView true, use_wps_open false and needRequestId false; title stays null
     * when the extra is absent.
     */
    open fun readIntentExtras() {
        showMoreView = intent.getBooleanExtra("showMoreView", true)
        useWpsOpen = intent.getBooleanExtra("use_wps_open", false)
        needRequestId = intent.getBooleanExtra("needRequestId", false)
        normalizedUrl = url
        normalizedUrl = removeLastSlash(normalizedUrl)
        if (intent.hasExtra("title")) {
            title = intent.getStringExtra("title")
        }
    }

    /**
     * Drops only one trailing slash, so x// becomes x/; null passes through unchanged.
     */
    private fun removeLastSlash(url: String?): String? {
        return if (url != null && url.endsWith("/")) {
            url.substring(0, url.length - 1)
        } else url
    }

    override fun onBackPressed() {
        // Steps back through the WebView's history first and leaves the activity only when there
        // is no earlier page.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onRetryClick() {
        // Reloads the raw injected url, not normalizedUrl, through loadUrl, so a new request id
        // can be attached.
        if (url != null) {
            loadUrl(url!!)
        }
    }

    companion object{
        /**
         * Shared by all instances and false at start, so console injection stays off unless
         * something sets it.
         */
        private var debugConsoleEnabled = false
    }
    override fun setRequestedOrientation(requestedOrientation: Int) {
        // Orientation requests are ignored.
    }

    override fun onClick(v: View?) {
        // Only reports the click to VdsAgent; no view-specific action follows.
        VdsAgent.onClick(this, v)
    }

    open inner class WebChromeClientImpl : WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, titleStr: String?) {
            super.onReceivedTitle(view, titleStr)
            LoganUtils.logDebug(TAG, "onReceivedTitle: $titleStr")
            // A null or empty page title falls back to a fixed display string.
            if (titleStr.isNullOrEmpty()) {
                findViewById<FontTextView>(R.id.webTitle)
                    .text = "毛豆乐读"
            } else {
                findViewById<FontTextView>(R.id.webTitle)
                    .text = titleStr
            }
        }

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            // VdsAgent's start and end calls wrap the default progress handling.
            VdsAgent.onProgressChangedStart(view, newProgress)
            super.onProgressChanged(view, newProgress)
            LoganUtils.logDebug(TAG, "onProgressChanged: " + view.url + ", " + newProgress)
            VdsAgent.onProgressChangedEnd(view, newProgress)
        }

        override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
            // Logs under its own fixed tag instead of TAG, then returns the default result rather
            // than marking the message handled.
            LoganUtils.logDebug(
                "CopyLanteLorCocosWebView",
                "onConsoleMessage LEVEL:" + consoleMessage?.messageLevel() + " = " + consoleMessage?.message()
            )
            return super.onConsoleMessage(consoleMessage)
        }
    }

    open inner class WebViewClientImpl : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            LoganUtils.logDebug(TAG, "onPageStarted: $url")
        }

        override fun onLoadResource(view: WebView, url: String) {
            // Tries injection whenever a .js resource loads while the current page url is not yet
            // marked.
            if (url.endsWith(".js") && consoleLoadedUrls[view.url] != true) {
                loadConsole(view)
            }
            super.onLoadResource(view, url)
            LoganUtils.logVerbose(TAG, "onLoadResource: $url")
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            LoganUtils.logDebug(TAG, "onPageFinished: $url")
            // Unlike onLoadResource, does not check consoleLoadedUrls before calling loadConsole.
            loadConsole(view)
        }

        override fun onReceivedHttpError(
            view: WebView?,
            request: WebResourceRequest?,
            errorResponse: WebResourceResponse?
        ) {
            super.onReceivedHttpError(view, request, errorResponse)
            val statusCode = errorResponse?.statusCode
            // Here url is the activity's injected url property, not the failing request's url; the
            // same holds in onReceivedError.
            LoganUtils.logDebug(
                TAG, "onReceivedHttpError: $url " +
                        " statusCode:$statusCode"
            )
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            super.onReceivedError(view, request, error)
            LoganUtils.logError(
                TAG, "onReceivedError: $url" +
                        " error?.errorCode" + error?.errorCode
            )
        }

        override fun onRenderProcessGone(
            view: WebView,
            detail: RenderProcessGoneDetail
        ): Boolean {
            // didCrash false means the renderer was stopped rather than crashed; in that case
            // Glide.clearMemory is handed to the AppExecutors executor.
            if (!detail.didCrash()) {
                LoganUtils.logErrorMessage(
                    "System killed the WebView rendering process " +
                            "to reclaim memory. Recreating..."
                )
                AppExecutors.getInstance().executor().execute { Glide.get(this@WebBrowserActivity).clearMemory() }
            }
            // Logged in both cases. Returning true tells the WebView the app handled the loss, and
            // the activity finishes, since this WebView can no longer be used.
            LoganUtils.logErrorMessage("The WebView rendering process crashed!")
            // 返回 true ，让 APP 不 Crash
            finish()
            return true
        }
    }
}
