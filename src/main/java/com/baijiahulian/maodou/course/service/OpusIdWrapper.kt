/*
 * Holds one opus id privately; the class declares no other members.
 */
package com.baijiahulian.maodou.course.service

class OpusIdWrapper(
    private val opusId: Int
)
