/*
 * Implements the NativeApi bridge by forwarding course start, stop and scene scores to an optional
 * CocosSceneCallback, and speech-evaluation start and stop to an optional speech listener. Both
 * targets are held in nullable fields set through setters, and a call made before its target is
 * set does nothing beyond logging. The remaining bridge calls only log, returning fixed defaults
 * where a value is required.
 */
package com.baijiahulian.maodou.learntools.ui

import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.user.UserInfo
import com.baijiahulian.maodou.course.question.view.cocos.ILanteLorCocosSpeechListener
import com.valravia.lantelor.study.ui.cocos.NativeApi

open class LanteLorNativeApiAdapter : NativeApi {

    private var speechListener: ILanteLorCocosSpeechListener? = null
    /**
     * Only one callback is held; a later setSceneCallback replaces the earlier one.
     */
    private var sceneCallback: CocosSceneCallback? = null

    fun setSpeechListener(speechListener: ILanteLorCocosSpeechListener?) {
        this.speechListener = speechListener
    }

    fun setSceneCallback(callback: CocosSceneCallback) {
        this.sceneCallback = callback
    }

    override fun start() {
        sceneCallback?.onStart()
    }

    override fun stop() {
        LoganUtils.logDebug(TAG, "onCourseWareStop")
        sceneCallback?.onStop()
    }

    override fun sceneStart(sceneId: Int) {
        LoganUtils.logDebug(TAG, "onSceneStart")
    }

    override fun sceneStop(sceneId: Int) {
        LoganUtils.logDebug(TAG, "onSceneStop")
    }

    /**
     * The dur argument arrives in onSceneScore as its score parameter, and callback is handed on
     * untouched, so whether it ever runs depends on the CocosSceneCallback, whose default body
     * does not call it.
     */
    override fun submitScore(sceneId: Int, dur: Int, callback: () -> Unit) {
        LoganUtils.logDebug(TAG, "onSceneScore")
        this.sceneCallback?.onSceneScore(sceneId, dur, callback)
    }

    override fun reportError(exception: Exception) {
        LoganUtils.logDebug(TAG, "onConsoleError:" + exception.message)
    }

    override fun exit() {
        LoganUtils.logDebug(TAG, "exit")
    }

    override fun playVibrate() {
        LoganUtils.logDebug(TAG, "playVibrate")
    }

    override fun getUserInfo(): UserInfo {
        LoganUtils.logDebug(TAG, "getUserInfo")
        // Returns a freshly constructed UserInfo on every call, not any stored user data.
        return UserInfo()
    }

    override fun getPoint(): Int {
        LoganUtils.logDebug(TAG, "getPoint")
        // Every caller gets zero.
        return 0
    }

    /**
     * Only logs; callback is never invoked here.
     */
    override fun runAction(actionType: Int, key: String, fTime: Boolean, callback: () -> Unit) {
        LoganUtils.logDebug(TAG, "runAction")
    }

    override fun startRecordAudio(key: Int, fTime: Int, callback: () -> Unit) {
        LoganUtils.logDebug(TAG, "startRecordAudio")
    }

    override fun stopRecordAudio() {
        LoganUtils.logDebug(TAG, "stopRecordAudio")
    }

    override fun startAudioEvaluating(evaluatorType: Int, type: Int, text: String, length: Int, timeout: Int, callback: () -> Unit) {
        // The log labels do not line up with the values printed beside them; the arguments
        // themselves are forwarded in their original order.
        LoganUtils.logDebug(TAG, "startAudioEvaluating evaluatorType:$evaluatorType timeout:$type text:$text category:$length index:$timeout")
        //语音测评
        speechListener?.startAudioEvaluating(evaluatorType, type, text, length, timeout, callback)
    }

    override fun stopAudioEvaluate() {
        LoganUtils.logDebug(TAG, "stopAudioEvaluate")
        speechListener?.stopAudioEvaluate()
    }

    override fun setCache(key: String, value: String, fTime: Boolean) {
        LoganUtils.logDebug(TAG, "setCacheWithKey")
    }

    override fun getCache(key: String, fTime: Boolean): String {
        LoganUtils.logDebug(TAG, "getCacheWithKey $key $fTime")
        // Gives an empty string for every key, in line with setCache, which keeps nothing.
        return ""
    }

    override fun logEvent(eventKey: String, eventId: String, eventType: String, strValue: String?) {
        LoganUtils.logDebug(TAG, "logEvent : $eventKey $eventId $eventType $strValue")
    }

    companion object {
        private const val TAG = "LanteLorNativeApiAdapter"
    }
}
