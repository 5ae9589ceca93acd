/*
 * Title bar click callbacks whose three methods default to empty bodies, so implementers override
 * only what they need.
 */
package com.ixtavan.ei.common.mvvm

import android.view.View

interface TitleBarClickListener {
    /**
     * 左边按钮点击事件
     */
    fun onLeftClick(v: View) {

    }

    /**
     * 中间按钮点击事件
     */
    fun onMiddleClick(v: View) {

    }

    /**
     * 右边按钮点击事件
     */
    fun onRightClick(v: View) {

    }
}
