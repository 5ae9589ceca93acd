/*
 * Declares what the Cocos bridge needs from native code: lifecycle and scene events, score
 * submission, vibration, user info and points, animations, audio evaluation and recording, a
 * key-value cache, event logging and error reporting. Methods that take a callback let the bridge
 * hold its reply to JS until that callback runs.
 */
package com.valravia.lantelor.study.ui.cocos

import com.ixtavan.ei.user.UserInfo

/**
 * Implementations must invoke each callback they receive, because CocosBridge answers the matching
 * JS call only from inside it.
 */
interface NativeApi {
    //开始调用
    fun start()

    //结束了时调用
    fun stop()

    //场景开始
    fun sceneStart(index: Int)

    //场景结束
    fun sceneStop(index: Int)

    //场景完成,并提交分数
    fun submitScore(index: Int, score: Int, callback: () -> Unit)

    //退出cocos
    fun exit()

    //触发震动
    fun playVibrate()

    //获取当前用户信息
    fun getUserInfo(): UserInfo

    //获取当前积分
    fun getPoint(): Int

    //跑动画
    fun runAction(type: Int, key: String, autoClose: Boolean, callback: () -> Unit)

    //开始进行语音测评
    fun startAudioEvaluating(
        evaluatorType: Int,
        duration: Int,
        text: String,
        category: Int,
        index: Int,
        callback: () -> Unit
    )

    //停止语音测评
    fun stopAudioEvaluate()

    //开始录制音频
    fun startRecordAudio(needUpload: Int, index: Int, callback: () -> Unit)

    //停止录音
    fun stopRecordAudio()

    //设置缓存
    fun setCache(key: String, value: String, isUserCache: Boolean)

    //获取缓存
    fun getCache(key: String, isUserCache: Boolean): String

    //记录事件
    fun logEvent(eventKey: String, eventId: String, eventType: String, attributes: String?)

    //上报异常
    fun reportError(exception: Exception)
}
