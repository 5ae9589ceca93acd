/*
 * Exposes native actions to React Native JavaScript under the module name mdRNBridge. Each
 * @ReactMethod either acts directly or forwards to one of the delegate objects created with the
 * module. Most methods read optional keys from the incoming ReadableMap, fall back to empty text
 * or do nothing when a key is missing, and act on whatever activity is current at call time.
 * Verification dialogs are built through ARouter routes and shown only on a FragmentActivity.
 * closeRN is the shared exit path: logOut and switchToCourseLevel do their work first, then finish
 * the current activity and make the memory delegate exit.
 */
package com.baijiahulian.maodou.rnlib.module

import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.AnalyticsTracker
import com.ixtavan.ei.common.base.BaseActivity
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.utils.ClickTracker
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.b.SessionType
import com.ixtavan.ei.user.AuthManager
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap

class RNNativeModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {

    /**
     * Kept so every method can read currentActivity at call time; that activity can be null or
     * change between calls, so it is never cached.
     */
    val mContext: ReactApplicationContext = context

    /**
     * Keys the JavaScript side sends in its maps; KEY_GIFT_NAME is also reused as the extra name
     * handed to the dialog route.
     */
    companion object {
        const val KEY_BUYH5URL = "buyH5Url"
        const val KEY_TYPE = "type"
        const val KEY_URL = "url"
        const val KEY_GIFT_NAME = "giftName"
        const val TAG = "RNNativeModule"
    }

    /**
     * One instance of each delegate per module, reused by every bridge call below.
     */
    val levelDelegate = LevelDelegate()
    val parentCenterDelegate = ParentCenterDelegate()
    val memoryDelegate = MemoryDelegate()
    val welfareDelegate = WelfareDelegate()
    val expansionDelegate = ExpansionDelegate()
    val bgMusicDelegate = BgMusicDelegate()

    @ReactMethod
    override fun getName(): String {
        return "mdRNBridge"
    }

    @ReactMethod
    fun onBack(){
        // With no current activity the back request does nothing.
        mContext.currentActivity?.finish()
    }

    @ReactMethod
    fun parentVerify(objectP: ReadableMap?) {
        LoganUtils.logDebug(TAG, "parentVerify is called $objectP")

        // The url key takes priority: a map holding both url and buyH5Url opens the dialog with
        // sourceCome 1 and skips the purchase branch. A null map matches neither branch and does
        // nothing.
        if (objectP != null && objectP.hasKey(KEY_URL)) {
            val url = objectP.getString(KEY_URL)
            val dialog = ARouter.getInstance()
                    .build("/dialog/VerificationPoemDialogFragment")
                    .withInt("sourceCome", 1)
                    .withString("intent_extend_subject_url", url)
                    .navigation() as BaseDialogFragment<*>

            // Showing the dialog needs a FragmentActivity's fragment manager; with any other
            // activity, or none, the call only logs and the built dialog is dropped.
            if (mContext.currentActivity is FragmentActivity) {
                val supportFragmentManager = (mContext.currentActivity as FragmentActivity).supportFragmentManager
                dialog.show(supportFragmentManager, "extendVerificationDialogFragment")
            } else {
                LoganUtils.logDebug(TAG, "mContext.currentActivity is not FragmentActivity")
            }
        } else if (objectP != null && objectP.hasKey(KEY_BUYH5URL)) {
            val type = if (objectP.hasKey(KEY_TYPE)) objectP.getString(KEY_TYPE) else ""

            // Only type "1" opens the purchase dialog. For example, a map with buyH5Url and type
            // "2" does nothing, and so does a map without type, because a missing type becomes
            // empty text.
            if (type == "1") {
                val url = objectP.getString(KEY_BUYH5URL)
                // A missing or null giftName is passed on as empty text.
                val giftName = if (objectP.hasKey(KEY_GIFT_NAME)) objectP.getString(KEY_GIFT_NAME) ?: "" else ""
                val dialog = ARouter.getInstance()
                        .build("/dialog/VerificationPoemDialogFragment")
                        .withInt("sourceCome", 4)
                        .withString(KEY_GIFT_NAME, giftName)
                        .withString("intent_extend_subject_url", url)
                        .navigation() as BaseDialogFragment<*>

                if (mContext.currentActivity is FragmentActivity) {
                    val supportFragmentManager = (mContext.currentActivity as FragmentActivity).supportFragmentManager
                    dialog.show(supportFragmentManager, "extendVerificationDialogFragment")
                } else {
                    LoganUtils.logDebug(TAG, "mContext.currentActivity is not FragmentActivity")
                }
            }
        }
    }

    @ReactMethod
    fun parentVerifyJumpH5(objectP: ReadableMap?) {
        LoganUtils.logDebug(TAG, "parentVerify is called $objectP")

        // Same flow as the url branch of parentVerify but with sourceCome 6; a null map or one
        // without url does nothing.
        if (objectP != null && objectP.hasKey(KEY_URL)) {
            val url = objectP.getString(KEY_URL)
            val dialog = ARouter.getInstance()
                    .build("/dialog/VerificationPoemDialogFragment")
                    .withInt("sourceCome", 6)
                    .withString("intent_extend_subject_url", url)
                    .navigation() as BaseDialogFragment<*>

            if (mContext.currentActivity is FragmentActivity) {
                val supportFragmentManager = (mContext.currentActivity as FragmentActivity).supportFragmentManager
                dialog.show(supportFragmentManager, "extendVerificationDialogFragment")
            } else {
                LoganUtils.logDebug(TAG, "mContext.currentActivity is not FragmentActivity")
            }
        }
    }

    @ReactMethod
    fun parentVerifyDwdIdiom(objectP: ReadableMap?) {
        // Unlike the other verify methods, this one always builds the dialog (sourceCome 7), using
        // empty text when the map or its url is missing.
        val url = if (objectP != null && objectP.hasKey(KEY_URL)) objectP.getString(KEY_URL) ?: "" else ""
        val dialog = ARouter.getInstance()
                .build("/dialog/VerificationPoemDialogFragment")
                .withInt("sourceCome", 7)
                .withString("intent_extend_subject_url", url)
                .navigation() as BaseDialogFragment<*>

        if (mContext.currentActivity is FragmentActivity) {
            val supportFragmentManager = (mContext.currentActivity as FragmentActivity).supportFragmentManager
            dialog.show(supportFragmentManager, "extendVerificationDialogFragment")
        } else {
            LoganUtils.logDebug(TAG, "mContext.currentActivity is not FragmentActivity")
        }
    }

    @ReactMethod
    fun goAppSection(objectP: ReadableMap?) {
    }

    @ReactMethod
    fun showBuyPopup(objectP: ReadableMap?) {
        // currentActivity is passed as is, so the delegate receives null when no activity is
        // current.
        welfareDelegate.showBuyPopup(objectP, mContext.currentActivity)
    }

    @ReactMethod
    fun changeBgmState(objectP: ReadableMap?) {
        LoganUtils.logDebug(TAG, "changeBgmState is called:$objectP activity:${mContext.currentActivity}")
        // The delegate needs a non-null BaseActivity; a null or other activity fails this check
        // and the call returns without touching the music.
        if (mContext.currentActivity !is BaseActivity) {
            LoganUtils.logDebug(TAG, "mContext.currentActivity is not BaseActivity")
            return
        }
        bgMusicDelegate.changeBgmState(objectP, mContext.currentActivity as BaseActivity)
    }

    @ReactMethod
    fun saveUserInfo(objectP: ReadableMap?) {
        LoganUtils.logDebug(TAG, "saveUserInfo is called objectP:$objectP")
        parentCenterDelegate.saveUserInfo(objectP)
    }

    @ReactMethod
    fun getUserInfo(callBack: Callback) {
        LoganUtils.logDebug(TAG, "getUserInfo is called")
        // The callback goes to the delegate unchanged; this method never invokes it itself.
        parentCenterDelegate.getUserInfo(callBack)
    }

    @ReactMethod
    fun checkUpgrade(objectP: ReadableMap?) {
        LoganUtils.logDebug(TAG, "checkUpdate is called")
        parentCenterDelegate.checkUpdate(objectP, mContext.currentActivity)
    }

    @ReactMethod
    fun logOut() {
        LoganUtils.logDebug(TAG, "logOut is called")
        // Logout runs before closeRN, so the user state is handled before the screen finishes and
        // the memory delegate exits.
        parentCenterDelegate.logout()
        closeRN()
    }

    @ReactMethod
    fun closeRN() {
        LoganUtils.logDebug(TAG, "closeRN is called context:$mContext")
        // Finishing is skipped when no activity is current, but memoryDelegate.exit still runs.
        mContext.currentActivity?.finish()
        memoryDelegate.exit()
    }

    @ReactMethod
    fun getAppInfo(callback: Callback) {
        LoganUtils.logDebug(TAG, "getAppInfo is called")
        parentCenterDelegate.getAppInfo(callback)
    }

    @ReactMethod
    fun switchToCourseLevel(objectP: ReadableMap) {
        LoganUtils.logDebug(TAG, "switchLevel is called level:$objectP")
        // The delegate posts its event before closeRN, so listeners are notified before the screen
        // closes.
        levelDelegate.switchCourseLevel(objectP)
        closeRN()
    }

    // Not a bridge method: React Native registers its methods by name, and the form above has it.
    fun switchToCourseLevel() {
        LoganUtils.logDebug(TAG, "switchLevel is called level")
        levelDelegate.notifyLevelChanged()
        closeRN()
    }

    @ReactMethod
    fun changeLogState(objectP: ReadableMap?) {
        LoganUtils.logDebug(TAG, "changeLogState is called ")
        parentCenterDelegate.changeLogState(objectP)
    }

    @ReactMethod
    fun playSound() {
        LoganUtils.logDebug(TAG, "playSound is called")
        // No sound is played here; the call only records a click through ClickTracker.
        ClickTracker.getInstance().recordClick()
    }

    @ReactMethod
    fun logNative(objectP: ReadableMap?) {
        LoganUtils.logDebug(TAG, "logNative is called objectP：$objectP")
        // Each missing key logs a note under this module's TAG and becomes empty text, so the
        // final log always runs, possibly with an empty tag or content.
        val logTag = if (objectP != null && objectP.hasKey("logTag")) {
            objectP.getString("logTag") ?: ""
        } else {
            LoganUtils.logDebug(TAG, "没有 logTag key")
            ""
        }
        val logContent = if (objectP != null && objectP.hasKey("logContent")) {
            objectP.getString("logContent") ?: ""
        } else {
            LoganUtils.logDebug(TAG, "没有 logContent key")
            ""
        }
        // The entry is written under the tag chosen by JavaScript, not under TAG.
        LoganUtils.logDebug(logTag, logContent)
    }

    @ReactMethod
    fun goWebPage(objectP: ReadableMap?) {
        LoganUtils.logDebug(TAG, "goWebPage is called")
        val linkUrl = if (objectP != null && objectP.hasKey("url")) objectP.getString("url") else null
        LoganUtils.logDebug(TAG, "linkUrl拼接参数前:$linkUrl")
        // An empty or missing url ends the call without navigating.
        if (!TextUtils.isEmpty(linkUrl)) {
            // Picks the joiner so the query stays well formed: "page?a=1" becomes
            // "page?a=1&uid=…&phone=…", while "page" becomes "page?uid=…&phone=…", with both
            // values taken from AuthManager's current user.
            val url = if (linkUrl?.contains("?") == true) {
                "${linkUrl}&uid=${AuthManager.instance.userInfo2?.uid}&phone=${AuthManager.instance.userInfo2?.phone}"
            } else {
                linkUrl + "?uid=${AuthManager.instance.userInfo2?.uid}&phone=${AuthManager.instance.userInfo2?.phone}"
            }

            LoganUtils.logDebug(TAG, "linkUrl拼接参数后:$url")
            // Opens the web page activity route with the built url and a fixed page_source value.
            ARouter.getInstance()
                    .build("/ui/PayWebViewActivity")
                    .withString("url", url)
                    .withString("page_source", "点击按钮")
                    .navigation()
        } else {
            return
        }
    }

    @ReactMethod
    fun startChallenge(objectP: ReadableMap) {
        LoganUtils.logDebug(TAG, "startChallenge is called:$objectP")
        // The map is forwarded unchanged; unlike most methods here, its parameter is non-null.
        memoryDelegate.startChallenge(objectP)
    }

    @ReactMethod
    fun startDownloadMemoryBundle(array: ReadableArray, callback: Callback) {
        LoganUtils.logDebug(TAG, "startDownloadMemoryBundle is called $array $callback")
        // Both the course array and the JavaScript callback are passed on unchanged; this method
        // never calls the callback itself.
        memoryDelegate.loadCourses(array, callback)
    }

    @ReactMethod
    fun jumpFromDialog(map: ReadableMap) {
        LoganUtils.logDebug(TAG, "jumpFromDialog : $map")
        // The route dialog is shown only when an activity is current; otherwise nothing happens
        // after the log line.
        mContext.currentActivity?.let {
            welfareDelegate.showRouteDialog(map, it)
        }
    }

    // region RN 里面埋点
    @ReactMethod
    fun gioNative(map: ReadableMap) {
        LoganUtils.logDebug(TAG, "gioNative : $map")
        // A missing or null name becomes empty text; params are sent as JSON only when a params
        // map is present, otherwise null is passed.
        val eventName = if (map.hasKey("name")) map.getString("name") ?: "" else ""
        // toHashMap turns nested ReadableMap values into plain Java maps and lists, which
        // JSONObject can then serialize.
        val params = if (map.hasKey("params")) map.getMap("params")?.toHashMap() else null
        AnalyticsTracker.trackEvent(eventName, if (params != null) org.json.JSONObject(params).toString() else "")
    }

    // endregion

    @ReactMethod
    fun refreshHomeInfo() {
        LoganUtils.logDebug(TAG, "refreshHomeInfo is called")
        // Posts the same SessionType(1) event as LevelDelegate, but without closing the React
        // Native screen.
        org.greenrobot.eventbus.EventBus.getDefault().post(SessionType(1))
    }
}
