/*
 * Hosts a web page that signs the user in to a chat vendor's site. The page is also given the
 * user's profile and membership details in its query string. initWebView runs the setup in order:
 * cookies and downloads, the JS bridge, then an asynchronous token fetch that builds the URL,
 * loads it and starts keyboard-driven resizing of the root layout. Web file inputs are answered by
 * opening a chooser or the camera. The result is delivered back through the pending ValueCallback
 * that onShowFileChooser stored. Back presses are routed by the current page URL, either to a JS
 * handler or to native back handling.
 */
package com.baijiahulian.maodou.common_athena.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.MediaStore
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider

import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.c.SoftKeyboardObserver
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.common.utils.ClassUtils
import com.ixtavan.ei.common.utils.KeyboardUtils
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.common.utils.UriUtils
import com.ixtavan.ei.common.utils.showToast
import com.ixtavan.ei.config.ConfigCache
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.common_athena.R
import com.baijiahulian.maodou.common_athena.jsbridge.JsBridgeRegistry
import com.baijiahulian.maodou.common_athena.config.HostConfig
import com.baijiahulian.maodou.common_athena.utils.FileUtil
import com.baijiahulian.maodou.common_athena.viewmodel.AuthTokenViewModel

import io.reactivex.functions.Consumer

import java.io.File
import java.net.URLEncoder

import me.jessyan.autosize.utils.AutoSizeUtils

import org.json.JSONObject

private const val TAG = "AthenaWebViewActivity"

/**
 * Relies on WebBrowserActivity for webView, url, loadUrl, mViewModel, mDisposable and the
 * readIntentExtras and initWebView hooks used below.
 */
class AthenaWebViewActivity : WebBrowserActivity() {
    /**
     * The two request codes let onActivityResult tell chooser results from camera results, after
     * the bridge has declined the result.
     */
    private val REQUEST_OPEN_CHOOSER = 1002
    private val REQUEST_OPEN_CAPTURE = 1050
    /**
     * Pending WebView upload callback, set in onShowFileChooser and answered then cleared by
     * deliverFileResult or cancelFileChooser.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>?  = null
    /**
     * Capture target, kept across the camera round trip because onActivityResult rebuilds the
     * result from captureUri rather than from the returned intent.
     */
    private var captureUri: Uri? = null
    private var captureFile: File? = null
    /**
     * Filled from the "shouldBoostLight" intent extra in readIntentExtras, defaulting to false.
     */
    private var boostLight: Boolean = false
    /**
     * Root layout height measured once after layout, used as the full height when the keyboard
     * hides and as the base when it shows.
     */
    private var rootHeight = 0

    /**
     * 忽略js层的返回按钮，直接执行原生返回的url处理
     */
    private val nativeBackUrls:ArrayList<String> = ArrayList();

    /**
     * 处理来自js返回的按钮事件
     */
    private val jsBackUrls:ArrayList<String> = ArrayList();

    private var alpha  = 255f

    /**
     * Replaced by a fresh instance in attachWebViewBridge; that later instance is the one that
     * receives activity results and is cleared in onDestroy.
     */
    private var bridge = JsBridgeRegistry.create()

    //20秒后上传日志
    private val timeoutHandler: Handler = object : Handler(Looper.getMainLooper()) {
        // Reacts only to what == 2, the message that initWebView posts with a 20000 ms delay;
        // onDestroy removes it if it is still pending.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 2) {
                LoganUtils.uploadLogs()
            }
        }
    }

    companion object {
        enum class PayType {
            ALI_PAY,
            WX_PAY
        }
    }

    /**
     * 错误处理
     */
    private object ErrorConsumer: Consumer<Throwable>{
        /**
         * Shared error handler for Rx subscriptions; any failure is logged with its message and
         * shown as a generic network-error toast.
         */
        override fun accept(t: Throwable) {
            logError(t)
        }
        fun logError(error: Throwable): Unit {
            LoganUtils.logDebug(TAG, "网络错误" + error.message)
            showToast("网络错误")
        }
    }

    /**
     * Delegates to createViewModel2, which resolves the class from this activity's superclass.
     */
    override fun createViewModel(): AuthTokenViewModel {
        return createViewModel2()
    }

    /**
     * Returns the live jsBackUrls list itself, not a copy. URLs added through it make
     * onBackPressed hand back presses on those pages to the page's JS.
     */
    fun clearMainThreadHandler():ArrayList<String> {
        return jsBackUrls;
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must follow super.onCreate so ARouter can inject route parameters into this activity.
        ARouter.getInstance().inject(this)
    }

    /**
     * The steps run in order. The bridge is attached before the token request is subscribed, so it
     * is already registered when the page loads.
     */
    override fun initWebView() {
        super.initWebView()

        setUpWebView()
        attachWebViewBridge()
        fetchAuthToken()
        bindCloseButton()
        // Starts the delayed log upload.
        timeoutHandler.sendEmptyMessageDelayed(2, 20000)
    }

    /**
     * 绑定关闭按钮
     *
     */
    private fun bindCloseButton(){
        val closeBtn: ImageView = findViewById(R.id.closeBtn)
        // The click is delivered to this activity's onClick, which treats it as a back press.
        closeBtn.setOnClickListenerWithEffect(this)
    }

    /**
     * 获取token
     *
     */
    private fun fetchAuthToken(){
        // The token request runs with results delivered on the main thread via ioToMain. The
        // subscription is added to mDisposable, and errors go to ErrorConsumer.
        mViewModel.getAuthToken().ioToMain().subscribe({
                LoganUtils.logDebug(TAG, "接口返回token")
                // Overwrites url with the fully built vendor URL before loading, so the page
                // opened is always the one derived from the token.
                url = appendRequestId(it.imToken)

                if(!TextUtils.isEmpty(url)){
                    loadUrl(url!!)
                }

                // Keyboard observation starts only after a successful token response, posted so
                // the web view has been laid out.
                webView.post {
                    observeKeyboard()
                }

        },
        ErrorConsumer
    ).addTo(mDisposable)

    }

    /**
     * 动态调整键盘事件
     *
     */
    private fun observeKeyboard(){
        webView.post {
            // 44 dp is converted to pixels for the current screen density and passed to the
            // observer along with the measured root height.
            var keyboardMinHeight = AutoSizeUtils.dp2px(this, 44f)
             var rootLayout: ConstraintLayout = findViewById(R.id.rootLayout)
            // Read inside a posted runnable so the layout has a real measured height. For example,
            // a 1920 px root with an 800 px keyboard is resized to 1120 px, then back to 1920 px
            // when the keyboard hides.
            rootHeight = rootLayout.height
            SoftKeyboardObserver.attach(this, keyboardMinHeight,
                    0, rootHeight, object : SoftKeyboardObserver.HeightListener {
                override fun onKeyboardShown(keyboardHeight: Int) {
                    var rootLayout: ConstraintLayout = findViewById(R.id.rootLayout)
                    rootLayout.layoutParams.height = rootHeight - keyboardHeight
                    rootLayout.requestLayout()
                }

                override fun onKeyboardHidden() {
                    var rootLayout: ConstraintLayout = findViewById(R.id.rootLayout)
                    rootLayout.layoutParams.height = rootHeight
                    rootLayout.requestLayout()
                }
            }, true)
        }

    }

    /**
     * 拼接url参数
     */
    private fun appendRequestId(im_token:String):String{
        // The vendor host is chosen by exact match on the backend API URL; any URL that matches no
        // branch falls back to the PRODUCT host.
        var im_vendor_host:String

        if(BackendEnv.instance.apiUrl.equals("https://read.demo.example")){
            LoganUtils.logDebug(TAG, "线上环境")
            im_vendor_host = HostConfig.PRODUCT.im_vendor
        }else if(BackendEnv.instance.apiUrl.equals("https://test-read.demo.example")){
            LoganUtils.logDebug(TAG, "TEST 环境")
            im_vendor_host = HostConfig.DEV.im_vendor
        }else if(BackendEnv.instance.apiUrl.equals("https://test-read.demo.example")){
            LoganUtils.logDebug(TAG, "BETA 环境")
            im_vendor_host = HostConfig.BETA.im_vendor
        }else{
            LoganUtils.logDebug(TAG, "其他环境")
            im_vendor_host = HostConfig.PRODUCT.im_vendor
        }
        LoganUtils.logDebug(TAG, "im_vendor_host:"+ im_vendor_host)
        // The token parameter begins with "?", so it must come first after the path; every later
        // parameter starts with "&".
        val authToken = "?authToken=" + im_token
        val from  = "&from=demo_read"
        val kefuNumber = "&kefuNumber="+100000310
        // If userInfo2 is null, toString on the null avatar yields the text "null", which is then
        // encoded into the query.
        val avatar = "&avatar=" +  URLEncoder.encode(AuthManager.instance.userInfo2?.avatarUrl.toString(), "utf-8")
        val displayName = "&displayName=" +  URLEncoder.encode(AuthManager.instance.userInfo2?.nickName,"utf-8")
        // Phone and user id are appended unencoded; a missing user makes them the text "null".
        val mobile = "&mobile=" +  AuthManager.instance.userInfo2?.phone
        val userName = "&userName=" +  URLEncoder.encode(AuthManager.instance.userInfo2?.nickName,"utf-8")
        // Uri.encode is used here rather than URLEncoder, so the page name is percent-encoded with
        // Uri rules and prefixed with the literal "App".
        val homepage = "&homepage=" + "App" + Uri.encode("毛豆乐读首页", "utf-8")
        val customerId = "&customerId=" +   AuthManager.instance.userInfo2?.userId.toString()
        var clock:String=""

        // Identity 2 or 5 picks a check-in label; any other identity, or a missing user, leaves
        // clock empty.
        if(AuthManager.instance.userInfo2?.identity == 2){
            clock="打卡0元学"
        }else if(AuthManager.instance.userInfo2?.identity == 5){
            clock = "打卡升级学"
        }

        LoganUtils.logDebug(TAG, "clock:" + clock)

        var vipTypeStr:String = "普通用户"

        // vipState picks the membership label, and a non-empty clock is appended after a hyphen.
        // For example, vipState 2 with identity 5 gives "终身卡-打卡升级学", while an unknown vipState is
        // treated like 0.
        when(ConfigCache.instance.vipState){
            0 ->{
                vipTypeStr = "普通用户"

                if (clock.length>0) {
                    vipTypeStr = "普通用户-$clock"
                }
            }
            2->{
                vipTypeStr = "终身卡"

                if (clock.length>0) {
                    vipTypeStr = "终身卡-$clock"
                }
            }
            3 ->{
                vipTypeStr = "非终身卡"

                if (clock.length>0) {
                    vipTypeStr = "年卡-$clock"
                }
            }
            else-> {
                vipTypeStr = "普通用户"

                if (clock.length>0) {
                    vipTypeStr = "普通用户-$clock"
                }
            }
        }

        // Wraps the label as a one-key JSON object and URL-encodes it; the label comes only from
        // fixed literals above, so no JSON escaping is applied.
        val extend = "&extend=" +   URLEncoder.encode("{\"会员权益\":\""+vipTypeStr+"\"}", "utf-8")

        val  titlebarLess= "&titlebarLess=" +  "1"

        LoganUtils.logDebug(TAG, "extend:" + "{\"会员权益\":\""+vipTypeStr+"\"}")

        val authorize="/auth/authorize"

        var resultUrl = im_vendor_host + authorize + authToken + from  + kefuNumber + avatar + displayName + mobile + userName + homepage + customerId + extend + titlebarLess

        // Logs only host and path, keeping the token and personal fields out of the logs.
        LoganUtils.logDebug(TAG, "resultUrl:"+ im_vendor_host + authorize)

        return resultUrl
    }

    override fun readIntentExtras() {
        super.readIntentExtras()

        boostLight = intent.getBooleanExtra("shouldBoostLight", false)
    }

    /**
     * Registers the bridge's events against this activity and the current webView; the same
     * instance later gets first refusal on activity results.
     */
    private fun attachWebViewBridge() {
        bridge = JsBridgeRegistry.create()
        bridge.registerEvents(this, webView)
    }

    private fun setUpWebView(){
        try {
            // Third-party cookies are enabled for the web view; any failure is only printed and
            // setup continues.
            var manager: CookieManager = CookieManager.getInstance()
            manager.setAcceptThirdPartyCookies(webView, true)
        }catch (exception: Exception){
            exception.printStackTrace()
        }
        // Downloads are handed to an external ACTION_VIEW activity; if none can open the URL, the
        // exception is caught and printed.
        webView.setDownloadListener { downloadUrl, _, _, _, _ ->
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(downloadUrl)
                startActivity(intent)
            }catch (exception:Exception){
                exception.printStackTrace()
            }
        }
    }

    override fun createChromeClient(): WebChromeClient = FileChooserChromeClient()

    inner class FileChooserChromeClient: WebChromeClientImpl() {

        // Stores the callback and returns true, which commits this activity to answering it later
        // through deliverFileResult or cancelFileChooser.
        override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
        ): Boolean {
            LoganUtils.logDebug(TAG, "onShowFileChooser")
            this@AthenaWebViewActivity.filePathCallback = filePathCallback
            openFileChooser(fileChooserParams)
            return true
        }

        // Returning true marks every page console message as handled.
        override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
            return true
        }

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
        }
    }

    private fun openFileChooser(fileChooserParams: WebChromeClient.FileChooserParams?) {
        // chooseType codes: 1 image, 2 video, 3 both, 4 photo capture, 5 video capture; 0 falls
        // through to a generic chooser.
        val isCaptureEnabled: Boolean = fileChooserParams != null && fileChooserParams.isCaptureEnabled
        var chooseType = 0
        if (isCaptureEnabled && fileChooserParams != null) {
            // The label lets the first image or video type end the scan, so with capture enabled
            // the earliest matching accept type decides between photo and video.
            run loop@{
                fileChooserParams.acceptTypes?.forEach {
                    LoganUtils.logDebug(TAG, "acceptTypes.forEach=$it")
                    when(it) {
                        "image/*" -> {
                            chooseType = 4
                            return@loop
                        }
                        "video/*" -> {
                            chooseType = 5
                            return@loop
                        }
                    }
                }
            }
        } else if (fileChooserParams != null){
            fileChooserParams.acceptTypes?.forEach {
                LoganUtils.logDebug(TAG, "acceptTypes.forEach=$it")
                when(it) {
                    "image/*" -> {
                        chooseType = 1
                    }
                    "video/*" -> {
                        chooseType = if (chooseType == 1) 3 else 2
                    }
                }
            }
        }
        LoganUtils.logDebug(TAG, "chooseFile: chooseType=$chooseType")
        when(chooseType) {
            1 -> openChooser("image/*", "Image Chooser")
            2 -> openChooser("video/*", "Video Chooser")
            3 -> openChooser("*/*", "Image Chooser")
            4 -> launchCapture(4)
            5 -> launchCapture(5)
            else -> {
                openChooser("*/*", "File Chooser")
            }
        }
    }

    /**
     * Multiple selection is requested, so results may arrive as clipData rather than a single data
     * URI.
     */
    private fun openChooser(type: String, title: String) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = type
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        val chooser = Intent.createChooser(intent, title)
        startActivityForResult(chooser, REQUEST_OPEN_CHOOSER)
    }

    /**
     * Creates a timestamped file under DCIM/camera and passes its content URI as EXTRA_OUTPUT, so
     * the camera writes straight to that file.
     */
    private fun launchCapture(type: Int) {
        var intent = Intent()
        val directory: String
        if (type == 4) {
            intent.action = MediaStore.ACTION_IMAGE_CAPTURE
            directory = Environment.getExternalStorageDirectory().path + "/DCIM/camera/"
            captureFile = FileUtil.createFile(directory + "IMG_" + System.currentTimeMillis() + ".jpg")
        } else {
            intent.action = MediaStore.ACTION_VIDEO_CAPTURE
            directory = Environment.getExternalStorageDirectory().path + "/DCIM/camera/"
            captureFile = FileUtil.createFile(directory + "VIDEO_" + System.currentTimeMillis() + ".mp4")
        }
        // On Android N and later the camera gets read permission on the URI via the intent flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        captureUri = UriUtils.getUriForFile(this, captureFile)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri)
        startActivityForResult(intent, REQUEST_OPEN_CAPTURE)
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.closeBtn) {
            onBackPressed()
        }
    }

    /**
     * The bridge is checked first and consumes its own results. Any non-OK result cancels the
     * pending upload so the page is not left waiting.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LoganUtils.logDebug( TAG,
                "onActivityResult: requestCode=$requestCode, resultCode=$resultCode, data is null=${data == null}"
        )
        if (bridge.handleActivityResult(requestCode, resultCode, data)) return
        if (resultCode != Activity.RESULT_OK) {
            cancelFileChooser()
            return
        }
        when (requestCode) {
            REQUEST_OPEN_CAPTURE -> {
                // Results that arrive with no pending callback are ignored.
                if (filePathCallback == null) return
                val intent = Intent().apply {
                    this.data = captureUri
                }
                deliverFileResult(intent)
            }
            REQUEST_OPEN_CHOOSER -> {
                if (filePathCallback == null) return
                deliverFileResult(data)
            }
        }
    }

    /**
     * A non-null dataString decides the result as a single URI. Otherwise clipData items become
     * one URI each, and with no data an empty array is delivered.
     */
    private fun deliverFileResult(data: Intent?) {
        if (filePathCallback == null) return
        var results: Array<Uri> = emptyArray()
        data?.apply {
            val dataString = dataString
            val clipData = clipData
            when {
                clipData != null -> results = Array(clipData.itemCount) { i -> clipData.getItemAt(i).uri }
            }
            when {
                dataString != null -> results = arrayOf(Uri.parse(dataString))
            }
        }
        filePathCallback?.onReceiveValue(results)
        // Clearing the callback ensures each WebView request is answered once.
        filePathCallback = null
    }

    /**
     * Null tells the WebView the selection was cancelled, which lets a later file input open a
     * chooser again.
     */
    private fun cancelFileChooser() {
        filePathCallback?.onReceiveValue(null)
        filePathCallback = null
    }

    /**
     * The bridge is cleared before the base teardown, and pending log-upload messages are removed
     * afterwards.
     */
    override fun onDestroy() {
        bridge.clear()
        super.onDestroy()
        timeoutHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Back is consumed here and routed through onBackPressed so URL-based routing applies to
     * hardware keys too.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                onBackPressed()
                true
            }
            else -> super.onKeyDown(keyCode, event)
        }
    }

    override fun onBackPressed() {
        LoganUtils.logDebug(TAG,
                "onBackPressed is called")

        /**
         * 隐藏键盘
         */
        KeyboardUtils.hideKeyboard(this,webView)

        // Matching uses the exact current page URL, so query or fragment differences miss. A match
        // asks the page's "getPageBack" handler with BackType 0 instead of navigating natively.
        if (jsBackUrls.contains(webView.url)){
            var json = JSONObject();
            json.put("BackType",0);
            webView.callHandler("getPageBack",json);
        }else if (nativeBackUrls.contains(webView.url)){
            var params: HashMap<String,Any?> = HashMap()
            params.put("BackType",0)
        }else {
            handleBackType(0)
        }
    }

    /**
     * Public so code outside this class can finish the back action. BackType 0 drops the current
     * URL from both lists and runs the base back behaviour; any other value finishes the activity.
     */
    fun handleBackType(backType: Int){
        LoganUtils.logDebug(TAG, "pageBackByNative:" + backType)

        if(backType ==0){
            nativeBackUrls.remove(webView.url);
            jsBackUrls.remove(webView.url);
            super.onBackPressed();
        }else{
            finish()
        }
    }

    fun createViewModel2(): AuthTokenViewModel {
        // Resolves the view model class from the superclass's type information and uses the
        // factory only when one is provided.
        val type = ClassUtils.getViewModelClass<AuthTokenViewModel>(this::class.java.superclass!!)
        return if (getViewModelFactory() == null) {
            ViewModelProvider(this).get(type) as AuthTokenViewModel

        } else {
            ViewModelProvider(this, getViewModelFactory()!!).get(type) as AuthTokenViewModel
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

}
