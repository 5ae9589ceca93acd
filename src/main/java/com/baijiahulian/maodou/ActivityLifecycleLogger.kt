/*
 * Keeps a running count of started-but-not-stopped activities and logs every lifecycle callback
 * through LoganUtils. When a stop brings the count to zero, the app is treated as having gone to
 * the background: a log event is recorded and the current from-type is reset to the launch
 * from-type. The count only changes in onActivityStarted and onActivityStopped.
 */
package com.baijiahulian.maodou

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.common_log.LogConfigStorage
import com.baijiahulian.maodou.manager.FromTypeManager

class ActivityLifecycleLogger : Application.ActivityLifecycleCallbacks {
    companion object {
        const val TAG = "ActivityLifecycle"
    }

    /**
     * Activities started minus activities stopped. For example, A starts (1), B starts (2), A
     * stops (1), B stops (0), and only that last stop triggers the background branch.
     */
    var activityCount: Int = 0
    override fun onActivityPaused(activity: Activity) {
        LoganUtils.logDebug(TAG, "onActivityPaused() called with: activity = [${activity}]")

    }

    override fun onActivityResumed(activity: Activity) {
        LoganUtils.logDebug(TAG, "onActivityResumed() called with: activity = [${activity}]")

    }

    override fun onActivityStarted(activity: Activity) {
        activityCount++
        LoganUtils.logDebug(TAG, "activityNum:" + activityCount)
        LoganUtils.logDebug(TAG, "onActivityStarted() called with: activity = [${activity}]")

    }

    override fun onActivityDestroyed(activity: Activity) {
        LoganUtils.logDebug(TAG, "onActivityDestroyed() called with: activity = [${activity}]")

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        LoganUtils.logDebug(
            TAG,
            "onActivitySaveInstanceState() called with: activity = [${activity}], outState = [${outState}]"
        )

    }

    override fun onActivityStopped(activity: Activity) {
        // Android starts the incoming activity before it stops the outgoing one, so moving between
        // activities does not drop the count to zero.
        activityCount--
        LoganUtils.logDebug(TAG, "activityNum:" + activityCount)
        //应用退到后台上报埋点
        if (activityCount==0) {
            // Runs only on the stop that leaves no started activity.
            LogConfigStorage.getInstance().log("route_product_detail", "exit_backend")
            // Puts the current from-type back to the value recorded at launch.
            FromTypeManager.setCurrentFromType(FromTypeManager.getLaunchFrom())
        }
        LoganUtils.logDebug(TAG, "onActivityStopped() called with: activity = [${activity}]")

    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        LoganUtils.logDebug(
            TAG,
            "onActivityCreated() called with: activity = [${activity}], savedInstanceState = [${savedInstanceState}]"
        )

    }
}
