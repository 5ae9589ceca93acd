/*
 * Hosts a React Native screen inside a native activity. onCreate builds a ReactInstanceManager
 * from the autolinked packages plus RNPackage and the bundled index.android.bundle. It then mounts
 * the "mdreadrn" component with launch props: the entry name, an environment label, and a JSON
 * string of user and common request fields. Lifecycle callbacks, back presses and activity results
 * are forwarded to the manager, and onDestroy tears both the manager and the view down. EventBus
 * events are either relayed to JavaScript as device events or close the activity, depending on
 * entryName. Permission requests from JavaScript run through RxPermissions, and the listener is
 * answered once every permission has resolved.
 */
package com.baijiahulian.maodou.rnlib

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.base.BaseActivity
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.http.CommonParams
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.b.SessionType
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.rnlib.bridge.RNPackage
import com.baijiahulian.maodou.rnlib.module.RNNativeModule
import com.facebook.react.PackageList
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactPackage
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.NativeModuleCallExceptionHandler
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.common.LifecycleState
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.facebook.react.modules.core.PermissionAwareActivity
import com.facebook.react.modules.core.PermissionListener
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.umcrash.UMCrash
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.util.Arrays

class RNBaseActivity : BaseActivity(), DefaultHardwareBackBtnHandler, PermissionAwareActivity {
    /**
     * The !! throws NullPointerException if this is called before onCreate creates the root view
     * or after onDestroy clears it.
     */
    override fun getStateParent(): ViewGroup? {
       return reactRootView!!
    }

    private var reactRootView: ReactRootView? = null
    private var reactInstanceManager: ReactInstanceManager? = null
    /**
     * Incremented by clickButton and sent to JavaScript as the "update" event's strValue.
     */
    private var clickCount = 0

    /**
     * Passed to the builder as the current activity; its target is this activity, so get() returns
     * it while the activity exists.
     */
    private var activityRef:WeakReference<RNBaseActivity> = WeakReference(this)

    private val disposables = CompositeDisposable()

    private val exceptionHandler = RNExceptionHandler()

    /**
     * The strong exceptionHandler field keeps the handler reachable, so exceptionHandlerRef.get()
     * is non-null when the builder reads it.
     */
    private var exceptionHandlerRef: WeakReference<RNExceptionHandler> = WeakReference(exceptionHandler)

    /**
     * ENTRY_NAME is both the intent extra key and the prop name; the two values select which
     * finish event closes this activity.
     */
    companion object {
        const val ENTRY_NAME = "entryName"
        const val ENTRY_VALUE_EXPAND = "expand"
        const val ENTRY_VALUE_DOWNLOAD = "download"
    }

    @Subscribe
    fun onEvent(sessionType: SessionType) {
        LoganUtils.logDebug("RNBaseActivity", "onEvent:" + sessionType.type)
        if (sessionType.type == 2) {

                reactInstanceManager?.currentReactContext?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.emit("nativeWebviewClosed", null)

        }
        if (sessionType.type == 3) {

                reactInstanceManager?.currentReactContext?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.emit("memoryFinishEvent", null)
        }
    }

    @Subscribe
    fun onBuyFinished(buyFinishedEvent: BuyFinishedEvent) {
        LoganUtils.logDebug("RNBaseActivity", "onBuyFinished " + entryName)
        if(entryName.equals(ENTRY_VALUE_EXPAND)) {
            finish()
        }

    }

    @Subscribe
    fun handleLoveReadDownLoadFinished(downloadFinishedEvent: DownloadFinishedEvent) {
        LoganUtils.logDebug("RNBaseActivity", "handleLoveReadDownLoadFinished " + entryName)
        if(entryName.equals(ENTRY_VALUE_DOWNLOAD)) {
            finish()
        }

    }

    /**
     * Called on every onResume, so JavaScript receives "downloadIdiomRNReload" each time the
     * screen returns to the foreground; it does nothing while no React context exists.
     */
    private fun emitDownloadIdiomReload() {

            reactInstanceManager?.currentReactContext?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.emit("downloadIdiomRNReload", null)

    }

    /**
     * Stays empty until onCreate reads the intent extra; the finish handlers compare against it.
     */
    private var entryName= ""

    override fun onCreate(savedInstanceState: Bundle?) {
        LoganUtils.logDebug("RNBaseActivity", "onCreate")
        // Paired with unregister in onDestroy; from here the Subscribe methods receive events,
        // including the SessionType this activity posts itself in onStop.
        EventBus.getDefault().register(this)

        firstCallPending = true
        reactRootView = ReactRootView(this)
        // Autolinked packages come first, then RNPackage; the loop below only logs each entry.
        val packages = ArrayList<ReactPackage>()
        // Packages that cannot be autolinked yet can be added manually here
        packages.addAll(PackageList(application).packages)

        packages.add(RNPackage())



        for (`package` in packages) {
            LoganUtils.logDebug("RNBaseActivity", "item:" + `package`)
        }


        // Loads JavaScript from the bundled asset with developer support off and starts in the
        // RESUMED lifecycle state; native-module exceptions go to RNExceptionHandler.
        reactInstanceManager = ReactInstanceManager.builder()
            .setApplication(application)
            .setCurrentActivity(activityRef.get())
            .setBundleAssetName("index.android.bundle")
            .setJSMainModulePath("index")
            .addPackages(packages)
            .setUseDeveloperSupport(false)
            .setNativeModuleCallExceptionHandler(exceptionHandlerRef.get())
            .setInitialLifecycleState(LifecycleState.RESUMED)
            .build()

        val stringExtra = intent.getStringExtra(ENTRY_NAME)
        // A missing extra becomes "", which matches neither finish value.
        entryName = stringExtra ?:""
        LoganUtils.logDebug("RNBaseActivity","ENTRY_NAME:"+entryName)
        val bundle = Bundle()

        bundle.putString(ENTRY_NAME, entryName)

        // org.json's put removes the key when the value is null, so without userInfo2 the four
        // user keys are simply absent. Common params are copied afterwards, so one sharing a key
        // with a user field overwrites it.
        val obj = JSONObject()
        obj.put("uid", AuthManager.instance.userInfo2?.uid)
        obj.put("userId", AuthManager.instance.userInfo2?.userId)
        obj.put("utoken", AuthManager.instance.userInfo2?.utoken)
        obj.put("phone", AuthManager.instance.userInfo2?.phone)
        val commonParams = CommonParams.commonParams
        for (key in commonParams.keys) {
            obj.put(key, commonParams[key])
        }
        LoganUtils.logDebug("RNBaseActivity", "BackendEnv.instance.apiUrl:" + BackendEnv.getInstance().apiUrl)

        // "test" is checked first, so a URL containing both "test" and "beta" yields development;
        // a URL with "beta" only yields beta, and anything else yields production.
        val env = if (BackendEnv.getInstance().apiUrl.contains("test")) "development" else if (BackendEnv.getInstance().apiUrl.contains("beta")) "beta" else "production"
        LoganUtils.logDebug("RNBaseActivity", "env:$env")

        // only the keys are logged, the values hold the user's token and phone
        LoganUtils.logDebug("RNBaseActivity", "commonData:" + obj.names())
        bundle.putString("env", env)
        bundle.putString("commonData", obj.toString())
        // The string here (e.g. "MyReactNativeApp") has to match
        // the string in AppRegistry.registerComponent() in index.js
        reactRootView?.startReactApplication(reactInstanceManager, "mdreadrn", bundle)

        // Runs only after reactRootView is assigned, so getStateParent finds it non-null from this
        // point on.
        super.onCreate(savedInstanceState)

    }

    private var firstCallPending = true

    /**
     * Tells React Native the host paused, after the activity's own pause handling.
     */
    override fun onPause() {
        super.onPause()
        LoganUtils.logDebug("RNBaseActivity", "onPause")

        if (reactInstanceManager != null) {
            reactInstanceManager!!.onHostPause(this)
        }
    }

    override fun onRestart() {
        super.onRestart()
        LoganUtils.logDebug("RNBaseActivity", "onRestart")

    }

    /**
     * Posts SessionType(1) on every stop. This activity receives that event too, but type 1
     * matches neither branch in onEvent, so it is only logged.
     */
    override fun onStop() {
        super.onStop()
        LoganUtils.logDebug("RNBaseActivity", "onStop")

        LoganUtils.logDebug("RNBaseActivity", "super onStop is called RN 容器关闭")
        //终止RN容器
        EventBus.getDefault().post(SessionType(1))

    }



    /**
     * Forwards results so React Native modules that started activities receive them.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int,
                                  data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (reactInstanceManager != null) {
            reactInstanceManager!!.onActivityResult(this, requestCode, resultCode, data)
        }
    }

    /**
     * Emits the reload event before onHostResume. Passing this as the back-button handler lets
     * JavaScript fall back to invokeDefaultOnBackPressed.
     */
    override fun onResume() {
        super.onResume()
        LoganUtils.logDebug("RNBaseActivity", "onResume is called entryName:"+entryName+" isFirstCallReactNativeMap:"+firstCallPending)
        emitDownloadIdiomReload()
        if (reactInstanceManager != null) {
            reactInstanceManager!!.onHostResume(this, this)
        }
    }

    override fun onKeyLongPress(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyLongPress(keyCode, event)
    }

    /**
     * While a manager exists, JavaScript handles back; the default back action then happens only
     * through invokeDefaultOnBackPressed.
     */
    override fun onBackPressed() {
        LoganUtils.logDebug("RNBaseActivity", "onBackPressed is called")
        if (reactInstanceManager != null) {
            LoganUtils.logDebug("RNBaseActivity", "mReactInstanceManager onBackPressed is called")
            reactInstanceManager!!.onBackPressed()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Disposes pending permission subscriptions so none calls back after destruction, stops
     * EventBus delivery, then pauses, unmounts and destroys React Native before dropping the
     * references.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
        EventBus.getDefault().unregister(this)
        if (reactInstanceManager != null) {
            reactInstanceManager!!.onHostDestroy(this)
        }
        if (reactRootView != null) {
            reactRootView!!.unmountReactApplication()
        }
        reactRootView = null
        reactInstanceManager?.destroy()
        reactInstanceManager = null
    }

    /**
     * Logs the message and records it as a UMCrash custom log; the exception is not rethrown, so a
     * failing native-module call does not crash the app.
     */
    class RNExceptionHandler: NativeModuleCallExceptionHandler{
        override fun handleException(e: Exception?) {

            LoganUtils.logDebug("RNBaseActivity", "rn error " + e?.message)
            UMCrash.generateCustomLog("um_crash", e?.message)
        }

    }

    /**
     * Rebroadcasts every configuration change as an "onConfigurationChanged" intent carrying the
     * Configuration as the "newConfig" extra.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

            LoganUtils.logDebug("RNBaseActivity", "onConfigurationChanged is called:" + newConfig.orientation
                    + " density:" + resources.displayMetrics.density)
            val in_ = Intent("onConfigurationChanged")
            in_.putExtra("newConfig", newConfig)
            sendBroadcast(in_)

    }

    /**
     * Has the public (View) signature that an XML android:onClick handler requires; each call
     * sends the new count to JavaScript.
     */
    fun clickButton(view: View) {
        clickCount++
        emitUpdateEvent()
    }

    private fun emitUpdateEvent() {
        val params = Arguments.createMap()
        params.putString("strValue", clickCount.toString())

            reactInstanceManager?.currentReactContext?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.emit("update", params)

    }

    @ReactMethod
    override fun invokeDefaultOnBackPressed() {
        super.onBackPressed()
        val nativeModule = reactInstanceManager?.currentReactContext?.getNativeModule(RNNativeModule::class.java)
        nativeModule?.memoryDelegate?.exit()

    }

    /**
     * requestEach emits one Permission per name in request order, so index lines grantResults up
     * with permissions. For example, with [CAMERA, RECORD_AUDIO] where camera is granted and audio
     * denied, the result is [0, -1] and one dialog is shown. The listener is called on completion;
     * after an error only PermissionErrorConsumer runs, because RxJava does not complete a stream
     * that has failed.
     */
    override fun requestPermissions(permissions: Array<String>, requestCode: Int, listener: PermissionListener?) {
        runOnUiThread(Runnable {

            // Filled with 0 for granted and -1 for denied, the PackageManager grant and deny
            // values.
            val grantResults = IntArray(permissions.size)
            var index = 0
            val rxPermissions = RxPermissions(this@RNBaseActivity)
            // The spread passes a copy of the array as varargs.
            val disposable = rxPermissions.requestEach(*Arrays.copyOf(permissions, permissions.size))
                .subscribe(Consumer<Permission> { item->
                    LoganUtils.logDebug("RNBaseActivity", "permission:" + item)
                    if (!item.granted) { //没有权限
                        grantResults[index] = -1
                        val dialogFragment =
                        ARouter.getInstance().build("/dialog/PermissionDialogFragment").withString("permission", item.name).
                            navigation(this@RNBaseActivity) as BaseDialogFragment<*>
                        dialogFragment.show(supportFragmentManager, "PermissionDialogFragment")

                    } else {
                        grantResults[index] = 0
                    }

                    index += 1

                },
                PermissionErrorConsumer,
                Action {
                    runOnUiThread(Runnable {
                        listener?.onRequestPermissionsResult(requestCode, permissions, grantResults)
                    })
                })

                // Tracked so that onDestroy can dispose an unfinished request.
                disposable.addTo(disposables)

        })

       }

    override fun getLayoutId(): Int {
       return 0
    }
}
