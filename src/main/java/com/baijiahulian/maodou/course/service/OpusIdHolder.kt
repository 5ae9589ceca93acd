/*
 * Wraps a single opus id in a private, read-only property.
 */
package com.baijiahulian.maodou.course.service

class OpusIdHolder(
    private val opusId: Int
)
