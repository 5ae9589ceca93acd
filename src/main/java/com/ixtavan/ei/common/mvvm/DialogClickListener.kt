/*
 * Single-method callback given the clicked which value and the dialog.
 */
package com.ixtavan.ei.common.mvvm

import android.content.DialogInterface

fun interface DialogClickListener {
    /**
     * 对话框点击事件
     */

    fun onClick(which: Int,dialog: DialogInterface)

}
