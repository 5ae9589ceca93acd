/*
 * Click handler usable as a (View) -> Unit that calls onBackPressed when its context is an
 * Activity, otherwise doing nothing.
 */
package com.ixtavan.ei.common.base

import android.app.Activity
import android.content.Context
import android.view.View

internal class BackPressOnClick: (View) -> Unit {
    private val context: Context

    constructor(context: Context): super() {
        this.context = context
    }

    override fun invoke(view: View) {
        if (context is Activity){
            context.onBackPressed()
        }
    }
}
