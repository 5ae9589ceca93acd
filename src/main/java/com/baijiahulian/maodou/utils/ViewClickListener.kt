/*
 * Single-method callback that receives the clicked View.
 */
package com.baijiahulian.maodou.utils

import android.view.View

interface ViewClickListener {
    fun onClick(view: View)
}
