/*
 * Declares the start, stop and scene-score hooks of a Cocos scene; score reports are ignored
 * unless overridden.
 */
package com.baijiahulian.maodou.learntools.ui

interface CocosSceneCallback {

    fun onStart()
    fun onStop()
    //默认不处理
    fun onSceneScore(sceneId: Int, score: Int, callback: () -> Unit) {}
}
