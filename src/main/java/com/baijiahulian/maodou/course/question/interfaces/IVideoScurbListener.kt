/*
 * Receives start, move and stop events of a scrub gesture, each carrying a threshold.
 */
package com.baijiahulian.maodou.course.question.interfaces

interface IVideoScurbListener {

    fun onScrubStart(threshold: Int)

    fun onScrubMove(threshold: Int)

    fun onScrubStop(threshold: Int)
}
