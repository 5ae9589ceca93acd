/*
 * Activity that inflates activity_transfer, paints its root layout transparent and finishes at
 * once in onCreate, so it closes as soon as it is launched.
 */
package com.baijiahulian.maodou.ui

import android.graphics.Color
import android.os.Bundle
import android.widget.FrameLayout
import com.ixtavan.ei.common.base.BaseActivity
import com.valdenix.maodou.poetry.PoetryResources.ViewIds
import com.valdenix.maodou.poetry.R

class EmptyActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<FrameLayout>(ViewIds.rootLayout).setBackgroundColor(
            Color.parseColor("#00000000"))
        finish()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_transfer
    }
}
