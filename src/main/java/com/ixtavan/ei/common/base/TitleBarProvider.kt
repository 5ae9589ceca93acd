/*
 * Supplies the optional title text and the start, center and end views for TitleBarLayoutHelper;
 * null means none.
 */
package com.ixtavan.ei.common.base

import android.content.Context
import android.view.View

interface TitleBarProvider {

    fun getTitle2(context: Context): String?

    fun getCenterView(context: Context): View?

    fun getLeftView(context: Context): View?

    fun getRightView(context: Context): View?
}
