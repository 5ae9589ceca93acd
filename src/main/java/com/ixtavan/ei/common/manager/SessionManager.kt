/*
 * Detects when the app as a whole moves between foreground and background, once registered as an
 * Application's activity lifecycle callback. It counts activities that have started but not yet
 * stopped. When that count goes from zero to one it pushes the activity to the start subject, and
 * when it drops back to zero it pushes the activity to the stop subject. The other callbacks only
 * log, except creation, which keeps a weak reference to the newest created activity.
 */
package com.ixtavan.ei.common.manager

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import io.reactivex.subjects.PublishSubject
import java.lang.ref.WeakReference

class SessionManager : Application.ActivityLifecycleCallbacks {

    companion object {
        /**
         * Created once, on first access; Kotlin's default lazy is synchronized, so concurrent
         * first calls still share one instance.
         */
        val instance: SessionManager by lazy { SessionManager() }
    }

    /**
     * Number of activities between onActivityStarted and onActivityStopped; only these two
     * callbacks change it.
     */
    private var activityCount: Int = 0
    /**
     * A PublishSubject delivers an item only to subscribers present at emission time, so a late
     * subscriber misses earlier transitions.
     */
    private val stopSubject = PublishSubject.create<Activity>()
    private val startStubject = PublishSubject.create<Activity>()
    /**
     * Held weakly so a destroyed activity can still be garbage collected; get() may return null.
     */
    private var createdActivity: WeakReference<Activity>? = null

    override fun onActivityPaused(activity: Activity) {
        Log.d("SessionManager", "onActivityPaused() called with: activity = [$activity]")
    }

    override fun onActivityResumed(activity: Activity) {
        Log.d("SessionManager", "onActivityResumed() called with: activity = [$activity]")
    }

    override fun onActivityStarted(activity: Activity) {
        Log.d("SessionManager", "onActivityStarted() called with: activity = [$activity]")
        // 第一个可见的Activity出现，应用回到前台
        if (activityCount++ == 0) {
            emitStarted(activity)
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        Log.d("SessionManager", "onActivityDestroyed() called with: activity = [$activity]")
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        Log.d("SessionManager", "onActivitySaveInstanceState() called with: activity = [$activity], outState = [$outState]")
    }

    override fun onActivityStopped(activity: Activity) {
        Log.d("SessionManager", "onActivityStopped() called with: activity = [$activity]")
        // 最后一个可见的Activity停止，应用进入后台
        if (--activityCount == 0) {
            emitStopped(activity)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        createdActivity = WeakReference(activity)
        Log.d("SessionManager", "onActivityCreated() called with: activity = [$activity], savedInstanceState = [$savedInstanceState]")
    }

    private fun emitStopped(activity: Activity) {
        stopSubject.onNext(activity)
    }

    private fun emitStarted(activity: Activity) {
        startStubject.onNext(activity)
    }
}
