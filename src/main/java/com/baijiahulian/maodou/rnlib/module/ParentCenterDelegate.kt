/*
 * Exposes React Native methods that read and write the signed-in user held by AuthManager, report
 * app and log settings from ConfigCache and CommonParams, and open a native upgrade dialog. The
 * read methods build a JSONObject and hand its string form to the JS callback in a single invoke.
 * saveUserInfo stores the user first and then posts SessionType(1) on the default EventBus.
 * checkUpdate remaps the JS upgrade code, wraps the fields in an AppVersion, and posts a
 * ShowUpgradeDialogTask to the activity's UI thread, where ARouter creates the dialog fragment.
 */
package com.baijiahulian.maodou.rnlib.module

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.b.SessionType
import com.ixtavan.ei.common.http.CommonParams
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.common.utils.showToast
import com.ixtavan.ei.config.AppVersion
import com.ixtavan.ei.config.ConfigCache
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * 中转站
 */
class ParentCenterDelegate {

    companion object

    /**
     * 退出登录
     */
    @ReactMethod
    fun logout() {
        // Clearing the session is left entirely to AuthManager, and nothing is returned to JS.
        AuthManager.instance.logout()
    }

    /**
     * 保存用户信息
     */
    @ReactMethod
    fun saveUserInfo(objectP : ReadableMap?) {
        LoganUtils.logDebug("ParentCenterDelegate", "saveUserInfo is called")
        // A null map ends the call after logging, so the stored user stays as it was and no event
        // is posted.
        if (objectP == null) {
            LoganUtils.logDebug("ParentCenterDelegate", "objectP == null")
            return
        }
        // Int keys are read without hasKey checks, while missing strings fall back to "". The
        // gender key is "Gender" here but written back as "gender".
        val userInfo = UserInfo(
                nickNameReal = objectP.getString("nickNameReal") ?: "",
                year = objectP.getInt("year"),
                month = objectP.getInt("month"),
                city = objectP.getString("city") ?: "",
                province = objectP.getString("province") ?: "",
                country = objectP.getString("country") ?: "",
                id = objectP.getInt("id"),
                userId = objectP.getInt("userId").toString(),
                nickName = objectP.getString("nickName") ?: "",
                gender = objectP.getInt("Gender"),
                thirdSrc = objectP.getInt("thirdSrc"),
                uid = objectP.getString("uid") ?: "",
                avatarUrl = objectP.getString("avatarUrl") ?: "",
                phone = objectP.getString("phone") ?: "",
                userLevel = objectP.getInt("userLevel"),
                utoken = objectP.getString("utoken") ?: "",
                identity = objectP.getInt("identity"),
                courseUnlockNum = objectP.getInt("courseUnlockNum")
        )
        LoganUtils.logDebug("ParentCenterDelegate", "userInfo:$userInfo")
        // The assignment happens before the post, so any SessionType(1) subscriber that reads
        // AuthManager runs after the new user is set.
        AuthManager.instance.setUserInfo = userInfo
        EventBus.getDefault().post(SessionType(1))
    }

    /**
     * 获取用户信息
     */
    @ReactMethod
    fun getUserInfo(callback: Callback) {
        LoganUtils.logDebug("ParentCenterDelegate", "getUserInfo is called")
        // Every user field is read through userInfo2 with ?., so when no user is stored each of
        // those values is null. The JSONObject put with a null value removes the key, so JS sees
        // the key missing rather than null.
        val json = JSONObject()
        json.put("vipState", ConfigCache.instance.vipState)
        json.put("vipInvalidDate", ConfigCache.instance.vipInvalidDate)
        json.put("id", AuthManager.instance.userInfo2?.id)
        json.put("uid", AuthManager.instance.userInfo2?.uid)
        json.put("userId", AuthManager.instance.userInfo2?.userId)
        json.put("openId", AuthManager.instance.userInfo2?.openId)
        json.put("unionId", AuthManager.instance.userInfo2?.unionId)
        // Outgoing key names differ from saveUserInfo's input in places: nickName is sent as
        // nickname and thirdSrc as thirdsrc.
        json.put("nickname", AuthManager.instance.userInfo2?.nickName)
        json.put("gender", AuthManager.instance.userInfo2?.gender)
        json.put("thirdsrc", AuthManager.instance.userInfo2?.thirdSrc)
        json.put("city", AuthManager.instance.userInfo2?.city)
        json.put("firstLogin", AuthManager.instance.userInfo2?.firstLogin)
        json.put("province", AuthManager.instance.userInfo2?.province)
        json.put("country", AuthManager.instance.userInfo2?.country)
        json.put("avatarUrl", AuthManager.instance.userInfo2?.avatarUrl)
        json.put("phone", AuthManager.instance.userInfo2?.phone)
        json.put("year", AuthManager.instance.userInfo2?.year)
        json.put("month", AuthManager.instance.userInfo2?.month)
        json.put("utoken", AuthManager.instance.userInfo2?.utoken)
        json.put("identity", AuthManager.instance.userInfo2?.identity)
        json.put("courseUnlockNum", AuthManager.instance.userInfo2?.courseUnlockNum)
        LoganUtils.logDebug("ParentCenterDelegate", "json:$json")
        // JS receives a JSON string, not a map, and must parse it itself.
        callback.invoke(json.toString())
    }

    /**
     * 检测更新
     */
    @ReactMethod
    fun checkUpdate(objectP: ReadableMap?, context: Activity?) {
        LoganUtils.logDebug("ParentCenterDelegate", "checkUpdate is called objectP:$objectP")
        // The ?: defaults apply only when objectP is null or a string value is null.
        var id = objectP?.getString("appId") ?: ""
        val type = objectP?.getInt("upgradeType") ?: 0
        val verStr = objectP?.getString("version") ?: ""
        val downloadUrl  = objectP?.getString("downloadUrl") ?: ""
        val title  = objectP?.getString("upgradeTitle") ?: ""
        val content  = objectP?.getString("upgradeContent") ?: ""
        // An upgradeType of 0 returns before anything is built, so no dialog is shown.
        if (type == 0) {
            LoganUtils.logDebug("ParentCenterDelegate", "无需升级")
            return
        }
        val upgradeType: Int
        // The JS codes are swapped for AppVersion. JS 1 (normal) becomes 2, JS 2 (forced) becomes
        // 1, and any other nonzero value becomes 3. For example, upgradeType 2 from JS yields a
        // dialog built with upgradeType 1.
        when (type) {
            1 -> {
                LoganUtils.logDebug("ParentCenterDelegate", "普通升级")
                upgradeType = 2
            }
            2 -> {
               LoganUtils.logDebug("ParentCenterDelegate", "强制升级")
                upgradeType = 1
            }
            else -> {
                LoganUtils.logDebug("ParentCenterDelegate", "其他")
                upgradeType = 3
            }
        }
        // Only the version string, title, content, mapped type and URL come from JS; the two 0
        // arguments are fixed.
        val version = AppVersion(0, verStr, 0,  title, content, upgradeType, downloadUrl)
        // The catch covers only scheduling the task. An exception thrown inside run() happens
        // later on the UI thread and is not caught here.
        try {
            // Only a FragmentActivity gets a dialog, since the task needs its
            // supportFragmentManager. A null context or any other type does nothing.
            if (context is FragmentActivity) {
                val activity: FragmentActivity? = context
                activity?.runOnUiThread(ShowUpgradeDialogTask(version, activity))
            }
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Asks ARouter for /dialog/AppUpgradeDialogFragment with the AppVersion under key_version,
     * casts the result to BaseDialogFragment, and shows it with the tag AppUpgradeDialogFragment.
     * The activity is cast back to FragmentActivity, which checkUpdate guarantees before
     * constructing the task.
     */
    private class ShowUpgradeDialogTask(private val version: AppVersion, private val activity: Activity): Runnable{
        override fun run() {
            val dialog = ARouter.getInstance().build("/dialog/AppUpgradeDialogFragment")
                    .withSerializable("key_version",version)
                    .navigation(activity) as BaseDialogFragment<*>
            dialog.show((activity as FragmentActivity).supportFragmentManager ,"AppUpgradeDialogFragment")
        }
    }

    /**
     * 获取APP信息
     */
    @ReactMethod
    fun getAppInfo(callback: Callback) {
        LoganUtils.logDebug("ParentCenterDelegate", "getAppInfo is called")
        val version = ConfigCache.instance.appVersion
        val json = JSONObject()
        json.put("curVerStr", CommonParams.appVersion)
        json.put("curVerInt", CommonParams.appVersionCode)
        // When the cached verint is 0, the new-version fields repeat the current build's values,
        // so JS sees newVerInt equal to curVerInt. Otherwise the cached verstr and verint are
        // sent.
        if (version.verint == 0) {
            json.put("newVerStr", CommonParams.appVersion)
            json.put("newVerInt", CommonParams.appVersionCode)
        } else {
            json.put("newVerStr", version.verstr)
            json.put("newVerInt", version.verint)
        }
        // logState is the same flag that changeLogState sets to 1 or 0.
        json.put("isShowLog", ConfigCache.instance.logReportFlag)
        json.put("logState", ConfigCache.instance.userOpenLogFlag)
        json.put("channel", CommonParams.appChannel)
        LoganUtils.logDebug("ParentCenterDelegate", "json:$json")
        callback.invoke(json.toString())
    }

    /**
     * 更改日志状态
     */
    @ReactMethod
    fun changeLogState(objectP: ReadableMap?) {
        LoganUtils.logDebug("ParentCenterDelegate","changeLogState is called state")
        // A null map counts as false and turns the flag off.
        val state = objectP?.getBoolean("state") ?: false
        // Turning on sets the flag to 1, uploads logs at once and shows a toast. Turning off only
        // stores 0, with no upload or toast.
        if (state) {
            ConfigCache.instance.userOpenLogFlag = 1
            LoganUtils.uploadLogs()
            showToast("开启日志上报")
        } else {
            ConfigCache.instance.userOpenLogFlag = 0
        }
    }
}
