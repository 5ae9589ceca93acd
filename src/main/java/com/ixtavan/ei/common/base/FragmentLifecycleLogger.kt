/*
 * Logs every fragment lifecycle callback it receives under the shared tag FragmentLifecycle
 * through LoganUtils. BaseActivity registers a new instance on each activity's
 * supportFragmentManager, recursively, so the events of child fragments come through too. Each
 * override first calls the superclass version and then writes one debug line naming the callback
 * and the fragment's toString. Some entries also include the attaching context, the created view
 * or the outState bundle. It keeps no state, so one instance could serve several managers.
 */
package com.ixtavan.ei.common.base

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.ixtavan.ei.common.utils.LoganUtils

class FragmentLifecycleLogger(): FragmentManager.FragmentLifecycleCallbacks() {
    companion object {}

    /**
     * Only the attach and save entries log an extra non-view argument, here the context the
     * fragment attaches to.
     */
    override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: Context) {
        super.onFragmentAttached(fm, f, context)
        LoganUtils.instance.logDebug("FragmentLifecycle", "onFragmentAttached() called with: f = [$f], context = [$context]")
    }

    override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
        super.onFragmentCreated(fm, f, savedInstanceState)
        LoganUtils.instance.logDebug("FragmentLifecycle", "onFragmentCreated() called with: f = [$f]")
    }

    override fun onFragmentActivityCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
        super.onFragmentActivityCreated(fm, f, savedInstanceState)
        LoganUtils.instance.logDebug("FragmentLifecycle", "onFragmentActivityCreated() called with: f = [$f]")
    }

    /**
     * The view is logged as its toString, which lets its entry be told apart from the fragment's.
     */
    override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
        super.onFragmentViewCreated(fm, f, v, savedInstanceState)
        LoganUtils.instance.logDebug("FragmentLifecycle", "onFragmentViewCreated() called with: f = [$f], v = [$v]")
    }

    override fun onFragmentStarted(fm: FragmentManager, f: Fragment) {
        super.onFragmentStarted(fm, f)
        LoganUtils.instance.logDebug("FragmentLifecycle", "onFragmentStarted() called with: f = [$f]")
    }

    override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
        super.onFragmentResumed(fm, f)
        LoganUtils.instance.logDebug("FragmentLifecycle", "onFragmentResumed() called with: f = [$f]")
    }

    override fun onFragmentPaused(fm: FragmentManager, f: Fragment) {
        super.onFragmentPaused(fm, f)
        LoganUtils.instance.logDebug("FragmentLifecycle", "onFragmentPaused() called with: f = [$f]")
    }

    override fun onFragmentStopped(fm: FragmentManager, f: Fragment) {
        super.onFragmentStopped(fm, f)
        LoganUtils.instance.logDebug("FragmentLifecycle", "onFragmentStopped() called with: f = [$f]")
    }

    override fun onFragmentViewDestroyed(fm: FragmentManager, f: Fragment) {
        super.onFragmentViewDestroyed(fm, f)
        LoganUtils.instance.logDebug("FragmentLifecycle", "onFragmentViewDestroyed() called with: f = [$f]")
    }

    override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
        super.onFragmentDestroyed(fm, f)
        LoganUtils.instance.logDebug("FragmentLifecycle", "onFragmentDestroyed() called with: f = [$f]")
    }

    override fun onFragmentDetached(fm: FragmentManager, f: Fragment) {
        super.onFragmentDetached(fm, f)
        LoganUtils.instance.logDebug("FragmentLifecycle", "onFragmentDetached() called with: f = [$f]")
    }

    /**
     * The bundle is logged after super returns, so the entry shows outState as it stands at that
     * point.
     */
    override fun onFragmentSaveInstanceState(fm: FragmentManager, f: Fragment, outState: Bundle) {
        super.onFragmentSaveInstanceState(fm, f, outState)
        LoganUtils.instance.logDebug("FragmentLifecycle", "onFragmentSaveInstanceState() called with: f = [$f], outState = [$outState]")
    }

}
