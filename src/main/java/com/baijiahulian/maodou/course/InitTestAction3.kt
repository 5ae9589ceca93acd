/*
 * Invoked with any view, it calls showStep(3) on the activity.
 */
package com.baijiahulian.maodou.course

import android.view.View

internal class InitTestAction3(private val activity: SessionActivity) : (View) -> Unit {
    override fun invoke(it: View) {
        activity.showStep(3)
    }
}
