/*
 * Pay web-view screen driven by PayViewModel that only logs its creation and turns auto-size off
 * by returning false from isAutoSizeEnabled.
 */
package com.baijiahulian.maodou.ui

import android.os.Bundle
import com.ixtavan.lib.log.Logger
import com.baijiahulian.maodou.viewmodel.PayViewModel

class LandscapeWebViewActivity : PayWebViewActivity<PayViewModel>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Logger.log("BaseActivity: LandscapeWebViewActivity onCreate")
    }

    override fun isAutoSizeEnabled(): Boolean {
        return false
    }
}
