/*
 * Connects a Cocos scene running in a WebView with native code through a JS bridge, in both
 * directions. Calls from JS reach handlers registered by name in the constructor. Those handlers
 * parse any JSON argument they need, forward the work to the NativeApi given through setNativeApi,
 * and answer with a JSON string from buildResult. Calls from native to JS go out through the
 * public methods, each sending a named handler call with optional JSON data. Until setNativeApi
 * runs, every NativeApi call is skipped through safe calls, yet JS still receives its reply.
 */
package com.valravia.lantelor.study.ui.cocos

import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.data.vo.CWJSEventModel
import com.baijiahulian.maodou.data.vo.CWJSGetCacheModel
import com.baijiahulian.maodou.data.vo.CWJSIndexModel
import com.baijiahulian.maodou.data.vo.CWJSScoreModel
import com.baijiahulian.maodou.data.vo.CWJSSetCacheMadel
import com.valravia.xzkit.core.json.JsonConverter
import com.lantelor.common.webview.jsbridge.BridgeHandler
import com.lantelor.common.webview.jsbridge.ResponseCallback
import com.lantelor.common.webview.jsbridge.WebViewBridge
import com.lantelor.common.webview.jsbridge.WebViewHost

class CocosBridge(webView: WebViewHost) : WebViewBridge(webView) {
    /**
     * Target of every JS request. It stays null until setNativeApi is called, and this class never
     * clears it.
     */
    private var nativeApi: NativeApi? = null

    init {
        // The default handler is registered before the named handlers. It logs the call and
        // replies with code 1, no data and the message "not find method".
        registerDefaultHandler(object : BridgeHandler {
            override fun handle(data: String?, callback: ResponseCallback) {
                LoganUtils.logDebug(TAG, "call no method handler")
                callback.onResponse(
                    JsonConverter.toJson(
                        CWCocosBridgeReturn(
                            1,
                            null,
                            "not find method"
                        )
                    )
                )
            }
        })
        registerHandlers()
    }

    /**
     * Forwards the exception to the NativeApi. If none is set yet, the exception is dropped.
     */
    fun reportError(exception: Exception) {
        nativeApi?.reportError(exception)
    }

    fun setNativeApi(nativeApi: NativeApi) {
        this.nativeApi = nativeApi
    }

    /**
     * pause, resume, restart and startScene send no data and pass no callback, so nothing on the
     * native side waits for a reply.
     */
    fun pause() {
        callHandler("pause", null, null)
    }

    fun resume() {
        callHandler("resume", null, null)
    }

    fun restart() {
        callHandler("restart", null, null)
    }

    fun startScene() {
        callHandler("startScene", null, null)
    }

    /**
     * Packs the three arguments under the keys params, resourceUrls and config into one JSON
     * object. A null resourceUrls still goes into the map as a null entry. The reply from JS is
     * only logged.
     */
    fun setParameter(params: Any, resourceUrls: Map<String?, String?>?, config: Map<String?, Any?>) {
        val map: HashMap<String?, Any?> = HashMap()
        map["params"] = params
        map["resourceUrls"] = resourceUrls
        map["config"] = config
        callHandler("setParameter", JsonConverter.toJson(map), object : ResponseCallback {
            override fun onResponse(response: String?) {
                LoganUtils.logDebug(TAG, "onCallback is called:response:$response")
            }
        })
    }

    fun notifyAudioEvaluatingDidEnd(
        key: String,
        duration: Long,
        errorCode: Int,
        errorTip: String?,
        score: Int,
        text: String
    ) {
        // LinkedHashMap keeps insertion order, so the logged param lists key, duration, errorCode,
        // errorTip, score and text in that order.
        val param: MutableMap<String?, Any?> = LinkedHashMap()
        param["key"] = key
        param["duration"] = duration
        param["errorCode"] = errorCode
        param["errorTip"] = errorTip
        param["score"] = score
        param["text"] = text
        LoganUtils.logDebug(
            TAG, "call JS method: "
                    + "audioEvaluatingDidEnd" + ", " + "param = " + param
        )
        // Sent without a callback, so the evaluation result only flows one way, from native to JS.
        callHandler(
            "audioEvaluatingDidEnd",
            JsonConverter.toJson(param),
            null
        )
    }

    private fun registerHandlers() {
        registerHandler("onStart", object : BridgeHandler {
            override fun handle(data: String?, callback: ResponseCallback) {
                LoganUtils.logDebug(TAG, "NATIVE_API_ON_START")
                // Replies to JS first and only then starts the NativeApi. onStop below does the
                // reverse: it stops the NativeApi and replies afterwards.
                callback.onResponse(buildResult(null))
                nativeApi?.start()
            }
        })

        registerHandler("onStop", object : BridgeHandler {
            override fun handle(data: String?, callback: ResponseCallback) {
                LoganUtils.logDebug(TAG, "NATIVE_API_ON_STOP")
                nativeApi?.stop()
                callback.onResponse(buildResult(null))
            }
        })

        registerHandler("onSceneStart", object : BridgeHandler {
            override fun handle(data: String?, callback: ResponseCallback) {
                // If data is null or parses to null, sceneStart is skipped, but JS still gets the
                // standard result with no data. onSceneStop follows the same pattern.
                val item = if (null != data) JsonConverter.fromJson(
                    data,
                    CWJSIndexModel::class.java
                ) else null
                if (item != null) {
                    nativeApi?.sceneStart(item.index)
                }
                callback.onResponse(buildResult(null))
            }
        })
        registerHandler("onSceneStop", object : BridgeHandler {
            override fun handle(data: String?, callback: ResponseCallback) {
                val item = if (null != data) JsonConverter.fromJson(
                    data,
                    CWJSIndexModel::class.java
                ) else null
                if (item != null) {
                    nativeApi?.sceneStop(item.index)
                }
                callback.onResponse(buildResult(null))
            }
        })
        registerHandler("onSceneScore", object : BridgeHandler {
            override fun handle(data: String?, callback: ResponseCallback) {
                val item =
                    if (null != data) JsonConverter.fromJson(data, CWJSScoreModel::class.java) else null
                if (null == item) {
                    callback.onResponse(buildResult(null))
                } else {
                    // When a NativeApi is set, submitScore returns Unit, which is not null, so the
                    // elvis branch is skipped. The reply is then held until the NativeApi runs the
                    // callback. The elvis branch replies at once only when nativeApi is null.
                    nativeApi?.submitScore(item.index, item.score) {
                        callback.onResponse(buildResult(null))
                    } ?: callback.onResponse(buildResult(null))
                }
            }
        });

        registerHandler("exit", object : BridgeHandler {
            override fun handle(data: String?, callback: ResponseCallback) {
                nativeApi?.exit()
                callback.onResponse(buildResult(null))
            }
        })
        registerHandler("playVibrate", object : BridgeHandler {
            override fun handle(data: String?, callback: ResponseCallback) {
                nativeApi?.playVibrate()
                callback.onResponse(buildResult(null))
            }
        })
        registerHandler("getUserInfo", object : BridgeHandler {
            override fun handle(data: String?, callback: ResponseCallback) {
                // With no NativeApi set, the result carries null data.
                callback.onResponse(buildResult(nativeApi?.getUserInfo()))
            }
        })
        registerHandler("getPoint", object : BridgeHandler {
            override fun handle(data: String?, callback: ResponseCallback) {
                // Wraps the points as {"point": n}, where n is null when no NativeApi is set.
                callback.onResponse(
                    buildResult(
                        mapOf(
                            "point" to nativeApi?.getPoint()
                        )
                    )
                )
            }
        })
        registerHandler("runAction", object : BridgeHandler {
            override fun handle(data: String?, callback: ResponseCallback) {
                val item = if (null != data) JsonConverter.fromJson(
                    data,
                    com.baijiahulian.maodou.data.vo.CWJSActionModel::class.java
                ) else null
                if (item == null) {
                    callback.onResponse(buildResult(null))
                } else {
                    // autoClose arrives as an Int and only 1 maps to true, so 0 and 2 both give
                    // false. The reply is deferred in the same way as in onSceneScore.
                    nativeApi?.runAction(item.type, item.key, item.autoClose == 1) {
                        callback.onResponse(buildResult(null))
                    } ?: callback.onResponse(buildResult(null))
                }
            }
        })
        registerHandler("startAudioEvaluating", object : BridgeHandler {
            override fun handle(data: String?, callback: ResponseCallback) {
                val item = if (null != data) JsonConverter.fromJson(
                    data,
                    com.baijiahulian.maodou.data.vo.CWJSEvaluateModel::class.java
                ) else null

                // When the argument is missing or parses to null, the reply is a raw null instead
                // of a buildResult string. startRecordAudio and getCacheWithKey do the same, while
                // the other parsing handlers still reply through buildResult.
                if (item == null) {
                    callback.onResponse(null)
                } else {
                    nativeApi?.startAudioEvaluating(
                        item.evaluatorType,
                        item.duration,
                        item.text,
                        item.category,
                        item.index
                    ) {
                        callback.onResponse(buildResult(null))
                    } ?: callback.onResponse(
                        buildResult(null)
                    )
                }
            }
        })
        registerHandler("stopAudioEvaluate", object : BridgeHandler {
            override fun handle(data: String?, callback: ResponseCallback) {
                nativeApi?.stopAudioEvaluate()
                callback.onResponse(buildResult(null))
            }
        })
        registerHandler("startRecordAudio", object : BridgeHandler {
            override fun handle(data: String?, callback: ResponseCallback) {
                val item = if (null != data) JsonConverter.fromJson(
                    data,
                    com.baijiahulian.maodou.data.vo.CWJSRecordModel::class.java
                ) else null
                if (item == null) {
                    callback.onResponse(null)
                } else {
                    // needUpload is passed on unchanged as an Int, unlike autoClose in runAction,
                    // which is turned into a Boolean.
                    nativeApi?.startRecordAudio(item.needUpload, item.index) {
                        callback.onResponse(buildResult(null))
                    } ?: callback.onResponse(buildResult(null))
                }
            }
        })
        registerHandler("stopRecordAudio", object : BridgeHandler {
            override fun handle(data: String?, callback: ResponseCallback) {
                nativeApi?.stopRecordAudio()
                callback.onResponse(buildResult(null))
            }
        })

        registerHandler("setCacheWithKey", object : BridgeHandler {
            override fun handle(data: String?, callback: ResponseCallback) {
                val item = if (null == data) null else JsonConverter.fromJson(
                    data,
                    CWJSSetCacheMadel::class.java
                )
                if (item != null) {
                    // A null item skips the write without any notice. The reply is the same either
                    // way, so JS cannot tell whether anything was stored.
                    nativeApi?.setCache(item.key, item.value, item.isUserCache)
                }
                callback.onResponse(buildResult(null))
            }
        })
        registerHandler("getCacheWithKey", object : BridgeHandler {
            override fun handle(data: String?, callback: ResponseCallback) {
                val item = if (null == data) {
                    null
                } else {
                    JsonConverter.fromJson(
                        data,
                        CWJSGetCacheModel::class.java
                    )
                }
                if (item == null) {
                    callback.onResponse(null)
                    return
                } else {
                    // The cached string goes under the key value. It is null when no NativeApi is
                    // set.
                    callback.onResponse(
                        buildResult(
                            mapOf(
                                "value" to nativeApi?.getCache(
                                    item.key,
                                    item.isUserCache
                                )
                            )
                        )
                    )
                }
            }
        })
        registerHandler("logEvent", object : BridgeHandler {
            override fun handle(data: String?, callback: ResponseCallback) {
                val item = if (null != data) JsonConverter.fromJson(
                    data,
                    CWJSEventModel::class.java
                ) else null
                if (item != null) {
                    // attributes may be null. The other three fields are passed on as parsed.
                    nativeApi?.logEvent(
                        item.eventKey,
                        item.eventId,
                        item.eventType,
                        item.attributes
                    )
                }
                callback.onResponse(buildResult(null))
            }
        })
    }

    /**
     * Every non-null reply from the named handlers passes through here. Only data is set, so the
     * other CWCocosBridgeReturn fields keep their constructor defaults. The JSON is logged before
     * it is returned.
     */
    private fun buildResult(data: Any?): String {
        val returned = CWCocosBridgeReturn(data = data)
        val str = JsonConverter.toJson(returned)
        LoganUtils.logDebug(TAG, "buildResult: $str")
        return str
    }

    companion object {
        /**
         * Log tag shared by every debug message from this bridge.
         */
        private const val TAG = "CWCocosBridge"
    }
}
