/*
 * Controls a question's video: starting, stopping, seeking, position queries, hiding the lock and
 * toggling the controller.
 */
package com.baijiahulian.maodou.course.question.interfaces

interface IQuestionVideoAction {

    fun startPlay()

    fun stopPlay()

    fun hideLock()

    fun seekTo(position: Int)

    fun hasStartPlayed(): Boolean

    fun getCurrentPosition(): Long

    fun useController( use:Boolean)
}
