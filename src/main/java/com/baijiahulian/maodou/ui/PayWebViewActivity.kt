/*
 * Hosts a web page in a WebView and connects it to native payment. The page calls the `maodou`
 * JavaScript interface (WebJsBridge) to start a purchase; the activity fetches a cashier-desk
 * model through the pay SDK and opens PayDialogFragment. After a successful result it polls the
 * order state through PayViewModel on a Handler. Results go back to the page by evaluating
 * `window.callbackMap.<name>(...)`, where the name is usually the payCallBack string from
 * buyCourse. Shared fields (payCallBack, payOrderInfo, cashierDeskModel, methodsIsOk,
 * paySucceeded, resumed) tie the bridge calls, dialogs and back handling together.
 */
package com.baijiahulian.maodou.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.RequiresApi
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.event.RNEvent
import com.ixtavan.ei.c.SoftKeyboardObserver
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.mvvm.MvvmActivity
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.common.utils.showToast
import com.ixtavan.ei.config.ConfigCache
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.common_log.EventTracker
import com.baijiahulian.maodou.common_log.LogConfigStorage
import com.baijiahulian.maodou.course.question.view.BaseJsBridge
import com.baijiahulian.maodou.data.vo.PayOrderInfo
import com.baijiahulian.maodou.dialog.PayCancelDialogFragment
import com.baijiahulian.maodou.dialog.PayDialogFragment
import com.baijiahulian.maodou.dialog.PayStayDetailDialogFragment
import com.baijiahulian.maodou.home.HomeDialogManager
import com.baijiahulian.maodou.home.HomeSpareOne
import com.baijiahulian.maodou.home.HomeSpareThree
import com.baijiahulian.maodou.manager.FromTypeManager
import com.baijiahulian.maodou.module_network.service.NetworkService
import com.baijiahulian.maodou.module_network.vo.ResultVo
import com.baijiahulian.maodou.ui.widgets.LoadingView
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.ViewModelFactory
import com.baijiahulian.maodou.viewmodel.PayViewModel
import com.baijiahulian.pay.sdk.BJPangCourseManage
import com.baijiahulian.pay.sdk.BJPayConst
import com.baijiahulian.pay.sdk.api.http.ApiError
import com.baijiahulian.pay.sdk.api.http.ResultCallback
import com.baijiahulian.pay.sdk.api.model.CashierDeskModel
import com.valdenix.maodou.poetry.R
import com.valdenix.maodou.poetry.wxapi.WebCallMiniBean
import com.valdenix.maodou.poetry.wxapi.WxAppletHelper
import com.google.gson.Gson
import com.meituan.android.walle.WalleChannelReader
import kotlinx.android.synthetic.main.activity_web_view.*
import me.jessyan.autosize.AutoSizeConfig
import me.jessyan.autosize.utils.AutoSizeUtils
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Open so subclasses can override isAutoSizeEnabled and the open bridge methods. The layout
 * supplies webView, rootLayout, loadingCl, loadingTipFtv, webTitle, goBackBtn and closeBtn through
 * synthetic view accessors.
 */
open class PayWebViewActivity<V> : MvvmActivity<PayViewModel>() {

    /**
     * Filled only by the pay SDK success callback in buyCourse; showPayDialog returns early while
     * it is still null.
     */
    private var cashierDeskModel: CashierDeskModel? = null
    override fun getLayoutId(): Int = R.layout.activity_web_view
    /**
     * Becomes true only when the page calls the bridge method methodsIsOk; until then
     * handleBackPress finishes directly and never shows a retention dialog.
     */
    private var methodsIsOk: Boolean = false
    /**
     * Taken in onCreate before super.onCreate; methodsIsOk reports the milliseconds elapsed since
     * then as time_interval.
     */
    private var startTime: Long = 0
    /**
     * When true, onCreate pushes the current display width into AutoSizeConfig; onPageFinished
     * does so on every page load regardless of this flag.
     */
    open fun isAutoSizeEnabled(): Boolean = true
    /**
     * Starts as the intent extra, and initWebView rewrites it with extra query parameters before
     * loading it.
     */
    private var url: String? = null
    /**
     * Created lazily on the first showHideLoading2 call, then reused and repeatedly added to and
     * removed from rootLayout.
     */
    private var loadingView: LoadingView? = null
    /**
     * Cleared by the dialog's own dismiss listener and in onDestroy, so no reference is kept after
     * dismissal.
     */
    private var payDialogFragment: PayDialogFragment? = null
    /**
     * Set when the order query or payFinished reports success; once true, handleBackPress no
     * longer shows the stay dialog on product or buy pages.
     */
    private var paySucceeded: Boolean = false
    /**
     * Name of the function under window.callbackMap that receives payment results; it stays empty
     * until buyCourse sets it from the page's JSON.
     */
    private var payCallBack = ""
    /**
     * True only between onResume and onPause; the pay dialog's dismiss listener offers the cancel
     * dialog only while this is true.
     */
    private var resumed = false
    /**
     * Read from the intent in initData with a default of 0, so the initial -1 is only seen before
     * onCreate.
     */
    private var fromType: Int = -1

    // Polls the order state until the payment is no longer pending
    private val handler = object : Handler() {
        // Each PAY_QUERY_ORDER_STATE message sends one queryOrderState request for the current uid
        // and payOrderInfo's order number. The result is observed on the main thread, and the
        // subscription is added to mDisposable.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                PAY_QUERY_ORDER_STATE -> {
                    mViewModel.queryOrderState(AuthManager.instance.uid, payOrderInfo.orderInfo.orderNo)
                        .ioToMain()
                        .subscribe({
                            // Flag 2 means success, 3 failure and 1 still paying. Any other flag
                            // leaves the loading overlay visible and schedules no further query.
                            when (it.flag) {
                                PAY_RESULT_CODE_SUCCESS -> {
                                    LoganUtils.instance.logDebug(TAG, "handleMessage: PAY_RESULT_CODE_SUCCESS")
                                    // Posted on EventBus so that subscribers of HomeSpareOne learn
                                    // of the purchase before this activity finishes.
                                    EventBus.getDefault().post(HomeSpareOne())
                                    showHideLoading2(false)

                                    webView?.apply {
                                        // The page is told through its registered callback first;
                                        // the WebView is still alive here because onDestroy runs
                                        // only after finish.
                                        evaluateJavascript("javascript:window.callbackMap.$payCallBack({\"result\":\"success\"})", null)
                                    }

                                    paySucceeded = true
                                    finish()

                                }
                                PAY_RESULT_CODE_FAILED -> {
                                    LoganUtils.instance.logDebug(TAG, "handleMessage: PAY_RESULT_CODE_FAILED")
                                    showHideLoading2(false)
                                    webView?.apply {
                                        // On failure the activity stays open, the overlay is
                                        // hidden and polling stops.
                                        evaluateJavascript("javascript:window.callbackMap.$payCallBack({\"result\":\"fail\"})", null)
                                    }
                                }
                                PAY_RESULT_CODE_PAYING -> {
                                    LoganUtils.instance.logDebug(TAG, "handleMessage: PAY_RESULT_CODE_PAYING")
                                    // Re-posts the same message after 1000 ms. Polling therefore
                                    // repeats once per second until the flag changes, a request
                                    // errors, or onDestroy removes pending messages.
                                    sendEmptyMessageDelayed(PAY_QUERY_ORDER_STATE, 1000)
                                }
                            }
                        }, {
                            // A failed request ends the flow: the overlay is hidden, a toast is
                            // shown, FromTypeManager's from type is reset from getOnceFromType,
                            // and the activity finishes.
                            showHideLoading2(false)
                            showToast(R.string.pay_failed)
                            FromTypeManager.fromType = FromTypeManager.getOnceFromType()
                            finish()
                        }).addTo(mDisposable)
                }
            }
        }
    }

    /**
     * Supplies the PayViewModel instance that the handler's queryOrderState calls go through.
     */
    override fun getViewModelFactory(): ViewModelProvider.Factory? =
        ViewModelFactory.createPayViewModelFactory()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Sets the real screen width on AutoSizeConfig before super.onCreate, so the value is in
        // place when the base class builds the layout.
        if (isAutoSizeEnabled()) {
            var customDensity: AutoSizeConfig = AutoSizeConfig.getInstance()
            customDensity.setScreenWidth(getResources().getDisplayMetrics().widthPixels)

        }
        startTime = System.currentTimeMillis()
        // The init calls come after super.onCreate because they use views from the layout given by
        // getLayoutId.
        super.onCreate(savedInstanceState)
        initData()
        initWebView()
        initListeners()
        EventTracker.trackEvent(
            TRACE_ROUTE_PRODUCT_DETAIL,
            TRACE_TRACK_SUCCESSFULLY_ENTERED_THE_CONTAINER
        )

    }

    /**
     * Reads the URL, from-type and page-source extras. pageSource must be set here, before
     * initWebView appends it to the URL; a missing page_source becomes an empty string.
     */
    private fun initData() {
        url = intent.getStringExtra("url")

        fromType = intent.getIntExtra("arg_param_from_type", 0)
        pageSource = intent.getStringExtra("page_source") ?: ""
        LoganUtils.instance.logDebug(TAG, "initData: url = $url")
        LoganUtils.instance.logDebug(TAG, "pageSource: $pageSource")

        // Makes sure the overlay starts hidden; this call also creates the LoadingView instance.
        showHideLoading2(false)


    }

    private fun initListeners() {
        // The back button posts an RN event and resets the from type, then delegates to
        // onBackPressed, so it also walks the web history first. The close button only delegates.
        goBackBtn.setOnClickListenerWithoutEffect {
            sendRNEvent()
            FromTypeManager.fromType = FromTypeManager.getOnceFromType()
            onBackPressed()
        }

        closeBtn.setOnClickListenerWithoutEffect {
            onBackPressed()
        }
    }

    @SuppressLint("AddJavascriptInterface", "JavascriptInterface")
    private fun initWebView() {
        val settings = webView?.settings
        // Caching is off, so every load fetches the page again; JavaScript and DOM storage are
        // needed by the bridge and the page scripts.
        settings?.cacheMode = WebSettings.LOAD_NO_CACHE
        settings?.javaScriptEnabled = true
        settings?.domStorageEnabled = true
        settings?.useWideViewPort = true
        settings?.loadWithOverviewMode = true
        // Page scripts call native code as maodou.<method>(...). WebView runs @JavascriptInterface
        // methods on its own background thread, which is why the bridge posts view work with
        // runOnUiThread.
        webView.addJavascriptInterface(WebJsBridge(), "maodou")

        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                LoganUtils.instance.logDebug(TAG, "onReceivedTitle title: $title")
                // The title bar shows the title of the current history entry rather than the title
                // passed in.
                updateWebTitle()
            }
        }
        // Append app version, channel and page source when the URL lacks them
        fun querySeparator() = if (url.orEmpty().contains("?")) "&" else "?"
        LoganUtils.instance.logDebug(TAG, "拼接appVersion之前 url:$url")
        // Each check is a substring test on the whole URL, so the key found anywhere in it
        // suppresses that append.
        if (!TextUtils.isEmpty(url) && !url.orEmpty().contains("appVersion")) {
            url = "$url${querySeparator()}appVersion=3.1.0"
        }
        // The channel is read through WalleChannelReader from the installed application.
        val channel = WalleChannelReader.getChannel(MainApplication.instance)
        if (!TextUtils.isEmpty(url) && !url.orEmpty().contains("channel")) {
            url = "$url${querySeparator()}channel=$channel"
        }
        if (!TextUtils.isEmpty(url) && !url.orEmpty().contains("pageSource")) {
            url = "$url${querySeparator()}pageSource=$pageSource"
        }
        LoganUtils.instance.logDebug(TAG, "拼接appVersion之后 url:$url")
        // A null URL loads nothing; an empty string skips every append and is passed to loadUrl as
        // it is.
        url?.let {

            webView.loadUrl(it)
        }

        // onPageFinished reapplies the AutoSize screen width after each page load, and
        // onReceivedError sends the error description to tracking.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                LoganUtils.instance.logDebug(
                    TAG,
                    "onPageFinished url:$url resources.displayMetrics.widthPixels:${this@PayWebViewActivity.resources.displayMetrics.widthPixels}"
                )

                var customDensity: AutoSizeConfig = AutoSizeConfig.getInstance()
                customDensity.setScreenWidth(getResources().getDisplayMetrics().widthPixels)
            }

            // This overload of onReceivedError exists from API 23, hence the annotation. It fires
            // for subresources as well as the main page, and each one is tracked.
            @RequiresApi(Build.VERSION_CODES.M)
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                LoganUtils.instance.logDebug(TAG, "网页加载失败")

                var map = hashMapOf<String, String>()
                // A null error still sends the event, with an empty parameter map.
                error?.let {
                    map["error"] = it.description.toString()
                }
                EventTracker.trackEventWithParams(
                    TRACE_ROUTE_PRODUCT_DETAIL,
                    TRACE_CONTAINER_LOADED_FAIL,
                    map
                )
            }
        }
        // Posted so that it runs after the first layout pass, when rootLayout.height holds the
        // measured value instead of 0.
        webView.post(object : Runnable {
            override fun run() {
                // 44 dp converted to pixels is passed to SoftKeyboardObserver together with the
                // captured root height.
                val itemHeight = AutoSizeUtils.dp2px(this@PayWebViewActivity, 44f)
                rootLayoutHeight = rootLayout.height
                SoftKeyboardObserver.attach(
                    this@PayWebViewActivity,
                    itemHeight,
                    0,
                    rootLayoutHeight,
                    object : SoftKeyboardObserver.HeightListener {
                        override fun onKeyboardShown(softKeyboardHeight: Int) {
                            // Shrinks the root by the keyboard height; for example, a 1920 px root
                            // with an 800 px keyboard becomes 1120 px. Only the layout params are
                            // changed here.
                            rootLayout.layoutParams.height =
                                rootLayoutHeight - softKeyboardHeight
                        }

                        override fun onKeyboardHidden() {
                            rootLayout.layoutParams.height =
                                rootLayoutHeight
                        }
                    }, true)
            }
        })

    }

    /**
     * onReceivedTitle also calls updateWebTitle, so the title is refreshed again once the
     * destination page reports its own title.
     */
    private fun goBackInWebView() {
        webView.goBack()
        updateWebTitle()
    }

    private fun updateWebTitle() {
        // With an empty history currentItem is null, and the title is left unchanged.
        val history = webView.copyBackForwardList()
        history.currentItem?.let {
            LoganUtils.instance.logDebug(TAG, "getWebTitle item.title: ${it.title}")
            webTitle.text = it.title
        }
    }

    override fun onResume() {
        super.onResume()
        resumed = true
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    /**
     * Shows or hides the full-screen overlay. Showing adds the LoadingView to rootLayout, makes
     * loadingCl visible and sets its text from contentShowStr (pay_success by default); hiding
     * removes both. Bridge callers wrap this in runOnUiThread.
     */
    protected fun showHideLoading2(isShow: Boolean, contentShowStr: Int = R.string.pay_success) {
        LoganUtils.instance.logDebug(TAG, "showHideLoading() called with: isShow = [$isShow]")
        loadingView ?: run {
            loadingView = LoadingView(this)
        }
        if (isShow) {
            // The view is detached first because addView rejects a child that already has a
            // parent, throwing IllegalStateException.
            loadingView?.parent?.let {
                if (it is ViewGroup) {
                    it.removeView(loadingView)
                }
            }
            rootLayout.addView(
                loadingView
            )
            loadingCl.visibility = View.VISIBLE
            loadingTipFtv.let {
                it.text = getString(contentShowStr)
            }

        } else {
            loadingCl?.visibility = View.GONE
            rootLayout
                .removeView(loadingView)

        }
    }

    /**
     * Root height captured once after the first layout; the keyboard listener computes the reduced
     * height from it.
     */
    private var rootLayoutHeight = 0

    /**
     * Builds PayDialogFragment through ARouter, passing the order number and price from
     * cashierDeskModel plus the current payOrderInfo, and shows it if it is not already added. Any
     * exception, such as a non-numeric order number or price, is logged and reported with a
     * parse-error toast.
     */
    private fun showPayDialog() {
        try {
            if (cashierDeskModel == null) return
            payDialogFragment =
                (ARouter.getInstance().build("/dialog/PayDialogFragment")
                    .withSerializable(
                        "order_number",
                        cashierDeskModel!!.data.order_info.order_number.toLong()
                    )
                    .withSerializable(
                        "price", cashierDeskModel!!.data.order_info.pay_money
                            .toFloat()
                    ).withSerializable("order_info", payOrderInfo)

                    .navigation(this) as PayDialogFragment).apply {
                    if (!isAdded) show(supportFragmentManager, "PayDialogFragment")

                }
            // The listener is attached after show. Dismissal nulls the field, so a later purchase,
            // or a retry from the cancel dialog, builds a new instance.
            payDialogFragment?.setDismissListener(object : PayDialogFragment.OnDismissListener {
                override fun onDismissed(paySuccess: Boolean) {
                    if (resumed && !paySuccess) {
                        showPayCancelDialog()
                    }
                    payDialogFragment = null
                }
            })
        } catch (e: Exception) {
            LoganUtils.instance.logError(TAG, "error: $e")
            showToast(R.string.parse_data_error)
        }


    }

    /**
     * Picks the cancel dialog's entrance label and image from the cached exchangeRenewalHalfYear
     * timestamp. An empty value gives the plain label with image 0. Otherwise
     * HomeDialogManager.levelFromMillis chooses below7 for levels 0 and 1, over7 for level 2, and
     * the plain label for any other level.
     */
    private fun showPayCancelDialog() {
        val data = ConfigCache.instance.exchangeRenewalHalfYear
        val listModeStr = if (data.isNullOrEmpty()) {
            "支付挽留弹窗" to 0
        } else {
            // The cached value must match yyyy-MM-dd HH:mm:ss; otherwise parse throws
            // ParseException.
            val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(data)
            // Dates after this fixed cutoff are leveled by their own time, and dates at or before
            // it are leveled by the cutoff itself. The level is therefore never computed from a
            // time earlier than the cutoff.
            val date7_c = Date(1661443200000L)
            if (date.after(date7_c)) {
                when (HomeDialogManager.levelFromMillis(date.time)) {
                    0 -> {
                        "7日内半年卡-支付挽留弹窗" to R.drawable.quxiao_below7
                    }
                    1 -> {
                        "7日内半年卡-支付挽留弹窗" to R.drawable.quxiao_below7
                    }
                    2 -> {
                        "7日外半年卡-支付挽留弹窗" to R.drawable.quxiao_over7
                    }
                    else -> {
                        "支付挽留弹窗" to 0
                    }
                }
            } else {
                when (HomeDialogManager.levelFromMillis(date7_c.time)) {
                    0 -> {
                        "7日内半年卡-支付挽留弹窗" to R.drawable.quxiao_below7
                    }
                    1 -> {
                        "7日内半年卡-支付挽留弹窗" to R.drawable.quxiao_below7
                    }
                    2 -> {
                        "7日外半年卡-支付挽留弹窗" to R.drawable.quxiao_over7
                    }
                    else -> {
                        "支付挽留弹窗" to 0
                    }
                }
            }
        }
        (ARouter.getInstance().build("/dialog/PayCancelDialogFragment")
            .withString("entrancemode", listModeStr.first)
            .withInt("imgId", listModeStr.second)
            .navigation(this) as PayCancelDialogFragment).apply {
            // Close only dismisses the dialog. A background tap reopens the pay dialog with the
            // existing cashierDeskModel and then dismisses.
            show(supportFragmentManager, "payCancelDialogFragment")
            setDismissListener(object : PayCancelDialogFragment.PayCancelListener {
                override fun onCloseClick(dialog: DialogFragment) {
                    dialog.dismiss()
                }

                override fun onBackgroundClick(dialog: DialogFragment) {
                    showPayDialog()
                    dialog.dismiss()
                }

            })
        }

    }

    /**
     * Retention dialog shown when leaving product or buy pages. Close resets the from type and
     * finishes the activity; the detail button calls window.callbackMap.notifyCreateOrder on the
     * page and dismisses the dialog.
     */
    private fun showPayStayDetailDialog() {
        (ARouter.getInstance().build("/dialog/PayStayDetailDialogFragment")
            .navigation(this) as PayStayDetailDialogFragment).apply {
            setDismissListener(object : PayStayDetailDialogFragment.OnSelectListener {
                override fun onCloseClicked(dialog: DialogFragment) {
                    LoganUtils.instance.logDebug(TAG, "payStayDetailDialogFragment cancel")
                    dialog.dismiss()
                    FromTypeManager.fromType = FromTypeManager.getOnceFromType()

                    finish()

                }

                override fun onDetailClicked(dialog: DialogFragment) {
                    LoganUtils.instance.logDebug(TAG, "payStayDetailDialogFragment buyAtNow")
                    this@PayWebViewActivity.webView.evaluateJavascript(
                        "javascript:window.callbackMap.notifyCreateOrder()",
                        null
                    )
                    dialog.dismiss()
                }
            })
            show(supportFragmentManager, "PayStayDetailDialogFragment")
        }
    }

    /**
     * Pending order-state messages are removed so that no query starts after destruction; the
     * WebView is destroyed before super.onDestroy.
     */
    override fun onDestroy() {
        webView.destroy()
        MediaUtil.releasePlayer()
        payDialogFragment = null
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Web history comes first; the activity-level exit logic in handleBackPress runs only when the
     * WebView cannot go back.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            goBackInWebView()
        } else {
            handleBackPress()
        }
    }

    /**
     * Posts RNEvent(2) on EventBus. Both the back button and the early-exit branch of
     * handleBackPress post it, so one back-button tap can post it twice.
     */
    private fun sendRNEvent() {
        LoganUtils.instance.logDebug(TAG, "sendRNEvent is called")
        EventBus.getDefault().post(RNEvent(2))
    }

    /**
     * Set in initData from the page_source extra and appended to the URL as pageSource.
     */
    private var pageSource = ""
    /**
     * Before the page reports methodsIsOk, back always exits. After that, an empty WebView URL
     * exits; while payment has not succeeded, a URL containing productDetails or buy shows the
     * stay dialog instead. Every exit records exit_details_page and resets the from type.
     */
    private fun handleBackPress() {
        LoganUtils.instance.logDebug(TAG, "methodsIsOk:$methodsIsOk")
        when {
            !methodsIsOk -> {
                FromTypeManager.fromType = FromTypeManager.getOnceFromType()
                sendRNEvent()
                // This branch is reached from onBackPressed on the main thread, so runOnUiThread
                // runs the runnable immediately.
                runOnUiThread(object : Runnable {
                    override fun run() {
                        EventTracker.trackEvent(
                            TRACE_ROUTE_PRODUCT_DETAIL,
                            TRACE_EXIT_DETAILS_PAGE
                        )
                        finish()
                    }
                })
            }
            else -> {
                LoganUtils.instance.logDebug(TAG, "webView.url:" + webView.url)
                if (TextUtils.isEmpty(webView.url)) {
                    EventTracker.trackEvent(
                        TRACE_ROUTE_PRODUCT_DETAIL,
                        TRACE_EXIT_DETAILS_PAGE
                    )
                    FromTypeManager.fromType = FromTypeManager.getOnceFromType()
                    finish()
                } else {
                    if (!paySucceeded) {
                        if (webView.url?.contains("productDetails") == true) {
                            showPayStayDetailDialog()
                            return
                        }

                        // The test matches the substring buy anywhere in the URL, for example a
                        // path segment such as buyNow.
                        if (webView.url?.contains("buy") == true) {
                            showPayStayDetailDialog()
                            return
                        }
                    }
                    EventTracker.trackEvent(
                        TRACE_ROUTE_PRODUCT_DETAIL,
                        TRACE_EXIT_DETAILS_PAGE
                    )
                    FromTypeManager.fromType = FromTypeManager.getOnceFromType()
                    finish()
                }
            }
        }
    }

    /**
     * Replaced as a whole by buyCourse with the page's JSON. The handler reads orderInfo.orderNo
     * from it, and showPayDialog passes it to the pay dialog.
     */
    private var payOrderInfo: PayOrderInfo = PayOrderInfo()

    /**
     * Handles the pay result for request code 1001. RESULT_OK starts polling and shows the overlay
     * with pay_success text; results 0 and 1 tell the page that payment failed, and the error case
     * also logs and toasts the returned msg.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LoganUtils.instance.logDebug(TAG, "onActivityResult: $requestCode, $resultCode, $data")
        when (requestCode) {
            REQUEST_CODE_PAY -> {
                if (resultCode == Activity.RESULT_OK) {
                    // The first query is sent at once; later ones are scheduled by paying replies
                    // in the handler.
                    handler.sendEmptyMessage(PAY_QUERY_ORDER_STATE)
                    showHideLoading2(true)

                } else if (resultCode == RESULT_PAY_CANCEL) {
                    notifyPayResultFail()
                } else if (resultCode == RESULT_PAY_ERROR) {
                    LogConfigStorage.getInstance()
                        .log(TRACE_ROUTE_PRODUCT_DETAIL, TRACE_PAY_FAIL)
                    val code: Int? = data?.getIntExtra("code", -1)
                    val msg = data?.getStringExtra("msg")
                    LoganUtils.instance.logDebug(TAG, "code: $code, msg: $msg")
                    showToast(msg!!)
                    notifyPayResultFail()
                }

            }
        }
    }

    /**
     * Unlike the handler, this always calls getPayRes rather than the payCallBack name supplied by
     * the page.
     */
    private fun notifyPayResultFail() {
        LoganUtils.instance.logDebug(TAG, "showQR")
        webView?.apply {
            evaluateJavascript(
                "javascript:window.callbackMap.getPayRes({\"result\":\"fail\"})",
                null
            )
        }
    }

    /**
     * Methods exposed to page scripts. WebView calls them on a background thread, so anything that
     * touches views or finishes the activity is posted with runOnUiThread.
     */
    open inner class WebJsBridge : BaseJsBridge() {

        @JavascriptInterface
        open fun getPageSetting(data: String?) {
            LoganUtils.instance.logDebug(JS_BRIDGE_TAG, "getPageSetting is called data:$data")
            if (data.isNullOrEmpty()) return
            val vo = ResultVo().apply {
                this.result = 0
                this.data = NetworkService.mbody
            }
            val result = Gson().toJson(vo)
            LoganUtils.instance.logDebug(JS_BRIDGE_TAG, "result:$result")
            runOnUiThread {
                webView?.run {
                    evaluateJavascript(
                        "javascript:window.callbackMap.$data($result)",
                        null
                    )
                }
            }
        }

        @JavascriptInterface
        fun methodsIsOk() {
            LoganUtils.instance.logDebug(JS_BRIDGE_TAG, "methodsIsOk is called")
            methodsIsOk = true
            var map = hashMapOf<String, String>()
            map["time_interval"] = (System.currentTimeMillis() - startTime).toString()
            EventTracker.trackEventWithParams(
                TRACE_ROUTE_PRODUCT_DETAIL,
                TRACE_CONTAINER_LOADED_SUCCESSFULLY,
                map
            )
        }

        @JavascriptInterface
        fun callMiniprogram(params: String) {
            LoganUtils.instance.logDebug(JS_BRIDGE_TAG, "callMiniprogram is called-----传递参数:$params")
            try {
                val callMiniBean = Gson().fromJson(params, WebCallMiniBean::class.java)
                if (callMiniBean.env.isEmpty() || callMiniBean.name.isEmpty() || callMiniBean.path.isEmpty()) {
                    LoganUtils.instance.logDebug(JS_BRIDGE_TAG, "参数为空")
                    return
                }
                EventBus.getDefault().post(HomeSpareThree())
                WxAppletHelper.initToMiniWx(callMiniBean)
            } catch (e: Exception) {
                LoganUtils.instance.logDebug(JS_BRIDGE_TAG, e.message.toString())
            }

        }

        @JavascriptInterface
        fun buyCourse(params: String) {
            EventTracker.trackEvent(
                TRACE_ROUTE_PRODUCT_DETAIL,
                TRACE_REGULAR_COURSE_CLICK_BUY
            )
            LogConfigStorage.getInstance().log(TRACE_ROUTE_PRODUCT_DETAIL, TRACE_CALL_NATIVE_PAY)
            try {
                LoganUtils.instance.logDebug(JS_BRIDGE_TAG, "WebViewJs: $params")
                val jsonObject = JSONObject(params)
                // optString returns an empty string when payCallBack is absent.
                payCallBack = jsonObject.optString("payCallBack")
                LoganUtils.instance.logDebug(JS_BRIDGE_TAG, "payCallBack: $payCallBack")
                runOnUiThread {
                    showHideLoading2(true, R.string.loading_text)
                }
                // The same JSON is parsed twice: with JSONObject for the callback name and with
                // Gson for the whole order.
                payOrderInfo = Gson().fromJson(params, PayOrderInfo::class.java)
                LoganUtils.instance.logDebug(JS_BRIDGE_TAG, "本地json:payOrderInfo:$payOrderInfo")
                BJPangCourseManage.setIdentify(
                    payOrderInfo.orderInfo.userKey,
                    payOrderInfo.orderInfo.uToken
                )
                BJPangCourseManage.getChooseOrderNumber(
                    this@PayWebViewActivity,
                    payOrderInfo.orderInfo.payOrderNumber,
                    object : ResultCallback<CashierDeskModel>() {
                        override fun onSuccess(model: CashierDeskModel, requestCode: Int) {
                            LoganUtils.instance.logDebug(
                                JS_BRIDGE_TAG,
                                "MODEL : $model p1 : $requestCode"
                            )
                            cashierDeskModel = model
                            runOnUiThread {
                                showHideLoading2(false)
                            }
                            showPayDialog()
                        }

                        override fun onError(error: ApiError, requestCode: Int) {
                            LoganUtils.instance.logError(
                                JS_BRIDGE_TAG,
                                "orderInfo: ${Gson().toJson(error)}"
                            )
                            runOnUiThread {
                                showHideLoading2(false)
                                showToast(R.string.get_pay_order_info_failed)
                            }
                        }

                    },
                    BJPayConst.BJPayType.WEIXINAPPPAY,
                    BJPayConst.BJPayType.ALIAPPPAY
                )
            } catch (e: Exception) {
                LoganUtils.instance.logError(JS_BRIDGE_TAG, "error: $e")
                runOnUiThread {
                    showHideLoading2(false)
                    showToast(R.string.get_pay_order_info_failed)
                }
            }
        }

        @JavascriptInterface
        open fun gotoShare() {
            LoganUtils.instance.logDebug(JS_BRIDGE_TAG, "gotoShare is called")
            ARouter.getInstance().build("/ui/transfer_introduction/InviteActivity")
                .navigation(this@PayWebViewActivity)
        }

        @JavascriptInterface
        fun refundSuccess() {
            LoganUtils.instance.logDebug(JS_BRIDGE_TAG, "refundSuccess: ")
            runOnUiThread { EventBus.getDefault().post(HomeSpareOne()) }

        }

        @Throws(JSONException::class)
        @JavascriptInterface
        fun bindPhone(data: String?) {
            LoganUtils.instance.logDebug(JS_BRIDGE_TAG, "bindPhone params: $data")
            data?.let {
                val jsonObject = JSONObject(it)
                val args = jsonObject.optString("phone")
                LoganUtils.instance.logDebug(JS_BRIDGE_TAG, "bindPhone phone: $args")
                AuthManager.instance.userInfo2?.phone = args
                runOnUiThread { EventBus.getDefault().post(ProfileActivity.RefreshPhoneEvent()) }

            }
        }

        @JavascriptInterface
        open fun gotoHome() {
            runOnUiThread {
                LoganUtils.instance.logDebug(JS_BRIDGE_TAG, "gotoHome")
                EventBus.getDefault().post(HomeSpareOne())
                webView.destroy()
                ARouter.getInstance().build("/home/main")
                    .navigation(this@PayWebViewActivity)
                FromTypeManager.fromType = FromTypeManager.getOnceFromType()
                this@PayWebViewActivity.finish()

            }
        }

        @JavascriptInterface
        open fun finish() {
            LoganUtils.instance.logDebug(JS_BRIDGE_TAG, "finish")
            runOnUiThread {
                webView?.destroy()
                this@PayWebViewActivity.finish()
            }

        }

        @JavascriptInterface
        open fun payFinished(state: Int) {
            LoganUtils.instance.logDebug(JS_BRIDGE_TAG, "state : $state")
            runOnUiThread {
                if (state == PAY_SUCCESS) {
                    LogConfigStorage.getInstance()
                        .log(TRACE_ROUTE_PRODUCT_DETAIL, TRACE_SCAN_CODE_SUCCESS)
                    webView?.apply {
                        evaluateJavascript(
                            "javascript:window.callbackMap.$payCallBack({\"result\":\"success\"})",
                            null
                        )
                    }

                    paySucceeded = true
                    EventBus.getDefault().post(HomeSpareOne())

                } else {
                    LogConfigStorage.getInstance()
                        .log(TRACE_ROUTE_PRODUCT_DETAIL, TRACE_SCAN_CODE_FAIL)
                    showPayCancelDialog()
                }
            }
        }
    }

    companion object {
        private const val TAG = "PayWebViewActivity"
        private const val JS_BRIDGE_TAG = "BaseJsBridge"

        /**
         * What the handler's message code is; flags 1, 2 and 3 are compared against the flag field
         * of queryOrderState results.
         */
        private const val PAY_QUERY_ORDER_STATE = 111
        private const val PAY_RESULT_CODE_PAYING = 1
        private const val PAY_RESULT_CODE_SUCCESS = 2
        private const val PAY_RESULT_CODE_FAILED = 3
        /**
         * The state value payFinished treats as success; it is checked separately from the
         * order-query flags.
         */
        private const val PAY_SUCCESS = 2

        /**
         * onActivityResult handles only this request code; 0 and 1 are the result codes treated as
         * cancel and error.
         */
        private const val REQUEST_CODE_PAY = 1001
        private const val RESULT_PAY_CANCEL = 0
        private const val RESULT_PAY_ERROR = 1

        /**
         * Route and event names passed to EventTracker and LogConfigStorage; every event from this
         * screen uses the same route.
         */
        private const val TRACE_ROUTE_PRODUCT_DETAIL = "route_product_detail"
        private const val TRACE_TRACK_SUCCESSFULLY_ENTERED_THE_CONTAINER = "successfully_entered_the_container"
        private const val TRACE_CONTAINER_LOADED_FAIL = "container_loaded_fail"
        private const val TRACE_CONTAINER_LOADED_SUCCESSFULLY = "container_loaded_successfully"
        private const val TRACE_EXIT_DETAILS_PAGE = "exit_details_page"
        private const val TRACE_PAY_FAIL = "pay_fail"
        private const val TRACE_REGULAR_COURSE_CLICK_BUY = "regular_course_click_buy"
        private const val TRACE_CALL_NATIVE_PAY = "call_native_pay"
        private const val TRACE_SCAN_CODE_SUCCESS = "scan_code_success"
        private const val TRACE_SCAN_CODE_FAIL = "scan_code_fail"
    }
}
