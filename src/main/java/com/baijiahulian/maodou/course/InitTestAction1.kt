/*
 * Invoked with any view, it calls showStep(1) on the activity.
 */
package com.baijiahulian.maodou.course

import android.view.View

internal class InitTestAction1(private val activity: SessionActivity) : (View) -> Unit {
    override fun invoke(it: View) {
        activity.showStep(1)
    }
}
