/*
 * Shows a transfer screen with the radio background, sets the shared flag that marks the radio as
 * started from a notification, then after a short delay forwards to one of two radio screens and
 * closes itself. The flag lives in the companion object, so it stays set for the whole process
 * until setStartRadioFromNotification changes it.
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

class RadioTransferActivity : BaseActivity() {

    
    override fun getLayoutId(): Int{
        return com.valdenix.maodou.poetry.R.layout.activity_transfer;
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rootLayout.setBackgroundResource(R.drawable.radio_bg)
        // Sets the private companion flag directly; RadioTransferPoemActivity sets the same flag
        // through the public setter.
        START_RADIO_FROM_NOTIFICATION = true

        LoganUtils.logDebug(Companion.TAG, "onDestroy START_RADIO_FROM_NOTIFICATION $START_RADIO_FROM_NOTIFICATION")
    }

    override fun onResume() {
        super.onResume()
        // Routing is posted on every resume and waits 300 ms; finish() afterwards takes this
        // screen out of the back stack.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                // Only app type 2 opens the poem radio screen; any other value opens
                // RadioActivity.
                if(AuthManager.instance.setMAppType==2){
                    ARouter.getInstance().build("/radio/ui/RadioPoemActivity").navigation(this@RadioTransferActivity)
                }else{
                    ARouter.getInstance().build("/radio/ui/RadioActivity").navigation(this@RadioTransferActivity)
                }

                finish()
            }
        }, 300)

    }

    companion object {

        private val TAG = "RadioTransferActivity"
        // 用来判断是否是从notification启动的界面的
        private var START_RADIO_FROM_NOTIFICATION = false

        /**
         * Also called from RadioTransferPoemActivity, which cannot reach the private flag
         * directly.
         */
        fun setStartRadioFromNotification(startRadioFromNotification: Boolean) {
            RadioTransferActivity.START_RADIO_FROM_NOTIFICATION = startRadioFromNotification
        }

        fun isStartRadioFromNotification(): Boolean {
            return START_RADIO_FROM_NOTIFICATION
        }
    }


}
