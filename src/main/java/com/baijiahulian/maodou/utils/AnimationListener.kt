/*
 * Declares two callbacks, one for an animation's start and one for its end.
 */
package com.baijiahulian.maodou.utils

interface AnimationListener {
    fun onAnimEnd()
    fun onAnimStart()
}
