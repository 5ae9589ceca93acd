/*
 * Acts as a full-screen host that keeps the display on and turns a serialized CommonPopWindow
 * extra named "route" into an ARouter dialog. Each pop-window field is copied into an argument for
 * "/dialog/routeDialog", and the resulting fragment is shown over this activity. Without the
 * extra, the activity closes at once.
 */
package com.baijiahulian.maodou.ui

import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.http.CommonPopWindow
import com.ixtavan.ei.common.utils.LoganUtils
import com.valdenix.maodou.poetry.R

class RouteActivity : AppCompatActivity() {
    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        LoganUtils.instance.logDebug("RouteActivity","onCreate")
        // The window flags are set before super.onCreate and setContentView, so the layout is full
        // screen and keeps the screen on from its first pass.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_route)

        val commentPopWindow = intent.getSerializableExtra("route")
        if (null != commentPopWindow) {
            val rw = commentPopWindow as CommonPopWindow
            // navigation(this) returns the object registered for the path, and it is cast straight
            // to DialogFragment, so the route must map to a DialogFragment. fromActivity carries
            // this class's simple name, "RouteActivity".
            ARouter.getInstance()
                .build("/dialog/routeDialog")
                .withString("imgUrl", rw.imgUrl)
                .withString("voiceUrl", rw.voiceUrl)
                .withString("entrancemode", rw.entrancemode)
                .withInt("to", rw.to)
                .withString("route", rw.route)
                .withString("URL", rw.link)
                .withInt("mediaType", rw.mediaType)
                .withString("mediaUrl", rw.mediaUrl)
                .withString("buttonText",rw.buttonText)
                .withInt("closeButton",rw.closeButtonDisplay)
                .withString("fromActivity", this::class.java.simpleName)
                .navigation(this)
                .apply {
                    (this as DialogFragment).show(supportFragmentManager, "commonDialogFragment")
                }

        } else {
            // With no pop-window data there is nothing to show, so the empty host closes.
            finish()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        LoganUtils.instance.logDebug("RouteActivity","onDestroy")
    }


}
