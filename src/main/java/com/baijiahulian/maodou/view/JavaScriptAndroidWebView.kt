/*
 * Bridges app events into the page. Each constructor registers the view with the default EventBus,
 * and every DataHolder event posted there is parsed as JSON and handed to the page's
 * window.dispatchNativeEvent. destroy() unregisters, so a view that is never destroyed keeps
 * receiving events.
 */
package com.baijiahulian.maodou.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.webkit.WebView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

/**

* H5 使用EventBus 来执行回调
 *
 */
class JavaScriptAndroidWebView : WebView {
    constructor(context: Context) : super(context) {
        EventBus.getDefault().register(this)
        Log.d("JavaScriptWebView", "register")
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        EventBus.getDefault().register(this)
        Log.d("JavaScriptWebView", "register")
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        EventBus.getDefault().register(this)
        Log.d("JavaScriptWebView", "register")
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        EventBus.getDefault().register(this)
        Log.d("JavaScriptWebView", "register")
    }

    //销毁View的同时 应及时取消监听
    override fun destroy() {
        super.destroy()
        EventBus.getDefault().unregister(this)
        Log.d("JavaScriptWebView", "unregister")
    }

    //添加Subscribe注解 接收事件
    //DataHolder 为事件对象
    @Subscribe
    fun handleDispatchNativeEvent(event: DataHolder) {
        Log.d("JavaScriptWebView", "handleDispatchNativeEvent:" + event.data)
        Log.d("JavaScriptWebView", "webViewFlag:" + event.webViewFlag)
        // EventBus delivers on the posting thread by default, so the call is moved to the view's
        // UI thread. Invalid JSON in event.data throws inside this runnable. webViewFlag is only
        // logged, so every registered instance handles every event.
        post {
            val data = JSONObject(event.data)
            //js执行 返回数据到js
            evaluateJavascript("window.dispatchNativeEvent($data)", null)
        }
    }

}
