/*
 * Holds one clip's question id, file path, last-clip flag and duration.
 */
package com.baijiahulian.maodou.course.service

class ClipSegment(
    private val isLast: Boolean,
    val questionId: Int,
    private val path: String,
    val duringTime: Long
)
