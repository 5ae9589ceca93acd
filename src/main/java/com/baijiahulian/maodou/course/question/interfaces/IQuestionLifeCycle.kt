package com.baijiahulian.maodou.course.question.interfaces

import androidx.lifecycle.LifecycleCoroutineScope

/**
 *      course will call back the methods , if we r added to the base session
 */
interface IQuestionLifeCycle {

    /**
     * delayTime is a Long, as with the other time values here.
     */
    fun onAdd(qPosition: Int, sPosition: Int, delayTime: Long)

    /**
     * The remaining callbacks mirror the Activity lifecycle, one per stage.
     */
    fun onActivityCreate(lifecycleOwner: LifecycleCoroutineScope)

    fun onActivityStart()

    fun onActivityResume()

    fun onActivityPause()

    fun onActivityStop()

    fun onActivityRestart()

    fun onActivityDestroy()

    /**
     * Called after removal.
     */
    fun onRemoved()

    fun requestPermissionFinished(state: Int)
}
