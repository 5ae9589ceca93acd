/*
 * Records an analytics event when the app is opened from an SMS link, then forwards to
 * SplashActivity and closes itself.
 */
package com.baijiahulian.maodou.ui

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ixtavan.ei.AnalyticsTracker
import com.ixtavan.lib.log.Logger

class SmsLinkActivity : AppCompatActivity() {

    companion object {
        const val TAG = "SmsLinkActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //解析 uri
        val openSource = intent.data?.getQueryParameter("opensource")
        val scene = intent.data?.getQueryParameter("scene") ?: ""
        Logger.log("$TAG uri: ${intent.data}, openSource: $openSource, scene: $scene")
        // The event fires only when opensource is exactly "sms" and scene is non-blank. A missing
        // scene becomes "" and skips tracking, but the forward to SplashActivity happens in every
        // case.
        if (openSource == "sms" && scene.isNotBlank()) {
            AnalyticsTracker.trackEvent(
                "Open_SMS_link",
                AnalyticsTracker.buildParams(mapOf("SMS_scene" to scene))
            )
        }
        kotlin.run {
            startActivity(Intent(this, SplashActivity::class.java))
            finish()
        }
    }
}
