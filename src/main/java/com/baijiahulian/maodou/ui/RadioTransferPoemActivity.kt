/*
 * Does the same hand-off as RadioTransferActivity with the same layout and background. It writes
 * that class's private notification flag through its public setter. After 300 ms it forwards to
 * the poem or plain radio screen by app type, then finishes.
 */
package com.baijiahulian.maodou.ui

import android.os.Bundle
import android.os.Handler
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.base.BaseActivity
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.user.AuthManager
import com.valdenix.maodou.poetry.R
import kotlinx.android.synthetic.main.activity_transfer.*

class RadioTransferPoemActivity : BaseActivity() {


    override fun getLayoutId(): Int{
        return com.valdenix.maodou.poetry.R.layout.activity_transfer;
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rootLayout.setBackgroundResource(R.drawable.radio_bg)
        RadioTransferActivity.setStartRadioFromNotification(true)

        // Reads the flag back through the getter, so the log shows the value just written by the
        // setter.
        LoganUtils
            .logDebug(
                    "RadioTransferActivity", "onDestroy START_RADIO_FROM_NOTIFICATION " + RadioTransferActivity.isStartRadioFromNotification());
    }

    override fun onResume() {
        super.onResume()
        Handler().postDelayed(object : Runnable {
            override fun run() {
                // App type 2 opens RadioPoemActivity and every other value opens RadioActivity,
                // the same rule as in RadioTransferActivity.
                if(AuthManager.instance.setMAppType== 2){
                    ARouter.getInstance().build("/radio/ui/RadioPoemActivity").navigation(this@RadioTransferPoemActivity)
                }else{
                    ARouter.getInstance().build("/radio/ui/RadioActivity").navigation(this@RadioTransferPoemActivity)
                }

                finish()
            }
        }, 300)

    }

}
