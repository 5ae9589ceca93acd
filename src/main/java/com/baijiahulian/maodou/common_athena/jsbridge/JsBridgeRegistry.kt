/*
 * Connects the WebView to a fixed set of JsBridgeEvent handlers and routes activity results back
 * to the handler that started them. registerEvents binds each handler under the name from its
 * JsBridgeEventName annotation; startActivityForEvent records the handler by request code before
 * launching, and handleActivityResult removes and calls it. The same handler instances serve every
 * call from the page, so any fields they keep persist between calls.
 */
package com.baijiahulian.maodou.common_athena.jsbridge

import android.content.Intent
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.lib.jsbridge.JSBridgeWebView
import com.baijiahulian.maodou.common_athena.ui.AthenaWebViewActivity
import java.util.concurrent.ConcurrentHashMap

/**
 * JSBridge注册事件，记录所有的JSBridge，以及缓存event
 */
class JsBridgeRegistry private constructor() {

    companion object {
        fun create(): JsBridgeRegistry {
            return JsBridgeRegistry()
        }
    }

    /**
     * 存储所有的专有Event
     */
    private val handlers = arrayListOf<Any>().apply {
        add(HandleBackEventByH5Event())
        add(ScanQrCodeEvent())
        add(SetPageBackEvent())
        add(CheckIndicatePrivilegeEvent())
        add(SaveToLocalEvent())
    }


    /**
     * 缓存Controller动作的Event
     */
    private var pendingEvents = ConcurrentHashMap<Int, JsBridgeEvent>()

    /**
     * 将所有支持的JSbridge通过[handlers]保存的事件进行注册
     * @param jsBridgeWebView 拥有Bridge功能的WebView
     */
    fun registerEvents(athenaWebViewActivity: AthenaWebViewActivity, jsBridgeWebView: JSBridgeWebView) {
        handlers.forEach {
            // Each handler is wrapped in its own try, so a failure for one is logged and the rest
            // are still registered.
            try {
                // 获取每一个 handler 注解中的事件名
                val eventAnnotation = it.javaClass.getAnnotation(JsBridgeEventName::class.java)
                // A class without the annotation gets a null event name.
                val event = if (eventAnnotation is JsBridgeEventName) eventAnnotation.value else null
                LoganUtils.instance.logDebug("JsBridge", "registerJsBridgeEvents: event=${event}")
                jsBridgeWebView.registerHandler(event, object : JSBridgeWebView.BridgeHandler<Any, Any> {
                    /**
                     * 把h5传入的数据和回调[callback]交给对应的JsBridgeEvent处理
                     * @param data h5传入的数据
                     * @param callback 和h5通信的回调
                     */
                    override fun handle(data: Any?, callback: JSBridgeWebView.ResponseCallback<Any>?) {
                        LoganUtils.instance.logInfo("JsBridge", "handleEvent=${it.javaClass}, data=$data")
                        val target = it
                        // 将h5的数据和回调传递给实现JsBridgeEvent的类中
                        if (target is JsBridgeEvent) {
                            target.handleEvent(athenaWebViewActivity, this@JsBridgeRegistry, jsBridgeWebView, data, callback)
                        }
                    }
                })
            } catch (e: Exception) {
                LoganUtils.instance.logWarn("JsBridge", "registerJsBridgeEvents：exception=${e.message}")
                e.printStackTrace()
            }
        }
    }

    /**
     * 开启 [startActivityForResult] 方法进行跳转，并将[jockeyEvent]保存到缓存之中，同时记录请求码为[requestCode]
     * @param jockeyEvent 具体的bridgeEvent
     * @param intent 页面跳转的Intent
     * @param requestCode 页面跳转的请求码
     */
    fun startActivityForEvent(athenaWebViewActivity: AthenaWebViewActivity, intent: Intent, requestCode: Int,
                              jockeyEvent: JsBridgeEvent) {
        // A later event with the same request code replaces the earlier one, which then never gets
        // its result.
        pendingEvents[requestCode] = jockeyEvent
        athenaWebViewActivity.startActivityForResult(intent, requestCode)
    }

    /**
     * 处理回调事件，根据缓存中的Ievent，处理消息
     * @return true：缓存中存在Event；false：缓存中不存在
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // remove makes each result reach its event at most once; a code never stored, or dropped
        // by clear(), returns false so the caller can handle it.
        val jockeyEvent = pendingEvents.remove(requestCode)
        if (jockeyEvent != null) {
            jockeyEvent.onActivityResult(requestCode, resultCode, data)
            return true
        }
        return false
    }

    /**
     * 清空缓存数据
     */
    fun clear() {
        pendingEvents.clear()
    }

}
