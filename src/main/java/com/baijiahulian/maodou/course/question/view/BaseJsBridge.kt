/*
 * Methods that a WebView page calls from JavaScript. They write messages into the native log and
 * play or release audio through MediaUtil.
 */
package com.baijiahulian.maodou.course.question.view

import android.webkit.JavascriptInterface

import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.utils.MediaUtil

import org.json.JSONException
import org.json.JSONObject

/**
 * js 桥接
 */

open class BaseJsBridge {
    companion object {
        const val TAG ="BaseJsBridge"
    }

    /**
     * 打印web端log
     */
    @JavascriptInterface
    fun logNative(data: String) {
        LoganUtils.logDebug(TAG, "logNative is called data:" + data)
    }

    @JavascriptInterface
    fun destroyAudio() {
        LoganUtils.logDebug(TAG, "destroyAudio is called")
        MediaUtil.releasePlayer()
    }

    @JavascriptInterface
    fun playAudio(data: String) {
        LoganUtils.logDebug(TAG, "playAudio is called data:" + data)
        // A malformed payload becomes an empty URL rather than an exception, and optString also
        // gives an empty string when voiceUrl is absent, so nothing plays in either case.
        val voiceUrl = try {
            JSONObject(data).optString("voiceUrl")
        } catch (e: JSONException) {
            LoganUtils.logDebug(TAG, "playAudio data is not valid json")
            ""
        }
        if (!data.isEmpty()) {
            if (!voiceUrl.isNullOrEmpty()) {
                MediaUtil.playMp3(voiceUrl, 2)
            }
        }
    }
}
