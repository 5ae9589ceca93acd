/*
 * Turns React Native maps into CanBuy beans and shows them in the dialog that ARouter resolves for
 * /dialog/routeDialog. optInt and optString return 0 and null for absent keys, so JS may omit
 * optional fields. showBuyPopup fills a CanBuy from flat keys and posts ShowRouteDialogTask to the
 * activity's UI thread. showRouteDialog fills a smaller CanBuy, possibly with a nested CourseInfo,
 * and shows the dialog on the calling thread. Both pass the bean under can_buy_bean and tag the
 * dialog rnDialog, and both show it only when the context is an AppCompatActivity.
 */
package com.baijiahulian.maodou.rnlib.module

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.data.vo.CanBuy
import com.baijiahulian.maodou.data.vo.CourseInfo
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap

/** The int under [key], or 0 when the map is null or has no such key (getInt throws on a missing key). */
internal fun optInt(map: ReadableMap?, key: String): Int =
        if (map != null && map.hasKey(key)) map.getInt(key) else 0

/** The string under [key], or null when the map is null or has no such key. */
internal fun optString(map: ReadableMap?, key: String): String? =
        if (map != null && map.hasKey(key)) map.getString(key) else null

/**
 * WelfareDelegate 类描述：方法代理类
 */
class WelfareDelegate {

    companion object

    /**
     * Missing string keys become empty strings, except sceneType, which becomes "1".
     */
    @ReactMethod
    fun showBuyPopup(objectP: ReadableMap?, context: Activity?) {
        LoganUtils.logDebug("WelfareDelegate", "showBuyPopup is called objectP:$objectP context:$context")
        // parentVerify defaults to 2 when the map or key is absent. The other ints default to 0.
        val parentVerify = if (objectP == null || !objectP.hasKey("parentVerify")) 2 else objectP.getInt("parentVerify")
        LoganUtils.logDebug("WelfareDelegate", "showParentVerify ：$parentVerify")
        val id = optInt(objectP, "id")
        val to = optInt(objectP, "to")
        val imgUrl = optString(objectP, "imgUrl") ?: ""
        val link = optString(objectP, "link") ?: ""
        val route = optString(objectP, "route") ?: ""
        val entranceMode = optString(objectP, "entranceMode")?: ""
        val voiceUrl = optString(objectP, "voiceUrl") ?: ""
        val sceneType = optString(objectP, "sceneType") ?: "1"
        val activityId = optInt(objectP, "activityId")
        val closeButtonDisplay = optInt(objectP, "closeButtonDisplay")
        val mediaUrl = optString(objectP, "mediaUrl") ?: ""
        val source = optInt(objectP, "source")
        val mediaType = optInt(objectP, "mediaType")
        // JS names map to differently named bean fields: imgUrl to buyImgUrl, link to buyLink,
        // voiceUrl to buyVoiceUrl, entranceMode to entrancemode and parentVerify to
        // showParentVerify.
        val activity = CanBuy(
                buyImgUrl = imgUrl,
                buyLink = link,
                id = id,
                route = route,
                activityId = activityId,
                buyVoiceUrl = voiceUrl,
                sceneType = sceneType,
                closeButtonDisplay = closeButtonDisplay,
                source = source,
                entrancemode = entranceMode,
                to = to,
                mediaUrl = mediaUrl,
                mediaType = mediaType,
                showParentVerify = parentVerify
        )

        // A null context drops the popup after logging. Otherwise the dialog is created and shown
        // on the UI thread through ShowRouteDialogTask.
        if (context != null) {
            context.runOnUiThread(ShowRouteDialogTask(activity, context))
        }
    }

    fun showRouteDialog(params: ReadableMap, context: Context) {
        // jumpType and activityId are read with getInt without a hasKey check, so JS must always
        // send them; the other keys are optional.
        val jumpType = params.getInt("jumpType")
        val img = optString(params, "img") ?: ""
        val androidRoute = optString(params, "androidRoute")?: ""
        val link = optString(params, "directUrl") 
        val activityId = params.getInt("activityId")
        val activityName = optString(params, "activityName")
        // parentVerify defaults to 2, as in showBuyPopup, and is passed into CanBuy.
        val parentVerify = if (params.hasKey("parentVerify")) params.getInt("parentVerify") else 2
        LoganUtils.logDebug("WelfareDelegate", "showParentVerify ：$parentVerify")
        var courseInfoJS : CourseInfo? = null
        if (params.hasKey("courseInfo")){
            LoganUtils.logDebug("WelfareDelegate", "包含courseInfo")
            // getMap can yield null, and then every course field takes its default, as does a
            // missing key.
            val objectCourseInfo = params.getMap("courseInfo")
            val courseId = optInt(objectCourseInfo, "courseId")
            val weekCourseId = optInt(objectCourseInfo, "weekCourseId")
            // resourceVersion is read as a double and truncated to Long, so 12.9 becomes 12. A
            // missing key or null map gives 0L.
            val resourceVersion = if (objectCourseInfo != null && objectCourseInfo.hasKey("resourceVersion")) objectCourseInfo.getDouble("resourceVersion").toLong() else 0L
            val courseName = optString(objectCourseInfo, "courseName") ?: ""
            val courseTypeName = optString(objectCourseInfo, "courseTypeName") ?: ""
            val resourceUrl = optString(objectCourseInfo, "resourceUrl") ?: ""
            courseInfoJS = CourseInfo(
                    courseId = courseId,
                    weekCourseId = weekCourseId,
                    courseName = courseName,
                    courseTypeName = courseTypeName,
                    resourceUrl = resourceUrl,
                    resourceVersion = resourceVersion
            )
            LoganUtils.logDebug("WelfareDelegate", "courseInfo:$courseInfoJS")
        } else {
            LoganUtils.logDebug("WelfareDelegate", "不包含courseInfo")
        }
        // Only these fields are set. directUrl becomes buyLink, activityName becomes entrancemode,
        // jumpType becomes to, and activityId becomes id, while every field not passed here,
        // including CanBuy's activityId, keeps the constructor default.
        val activity = CanBuy(
                buyImgUrl = img,
                buyLink = link ?: "",
                id = activityId,
                entrancemode = activityName ?: "",
                courseInfo = courseInfoJS,
                route = androidRoute,
                to = jumpType,
                showParentVerify = parentVerify
        )
        LoganUtils.logDebug("WelfareDelegate","activity $activity")
        // The dialog is built whatever the context is, but it is shown only for an
        // AppCompatActivity.
        val dialog = ARouter.getInstance().build("/dialog/routeDialog")
                .withSerializable("can_buy_bean",activity)
                .navigation() as BaseDialogFragment<*>
        if (context is AppCompatActivity) {
            val activity : AppCompatActivity = context
            dialog.show((activity).supportFragmentManager , "rnDialog")
        }
    }

    /**
     * Uses the same ARouter route, key and tag as showRouteDialog, wrapped in a Runnable so
     * showBuyPopup can post it to the UI thread.
     */
    private class ShowRouteDialogTask(private val canBuy: CanBuy, private val activity: Activity): Runnable{
        override fun run() {
            val dialog = ARouter.getInstance().build("/dialog/routeDialog")
                    .withSerializable("can_buy_bean",canBuy)
                    .navigation() as BaseDialogFragment<*>
            if (activity is AppCompatActivity) {
                dialog.show((activity).supportFragmentManager , "rnDialog")
            }
        }
    }
}
