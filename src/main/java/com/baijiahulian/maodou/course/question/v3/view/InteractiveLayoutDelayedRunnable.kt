package com.baijiahulian.maodou.course.question.v3.view

import android.view.View
import android.widget.ImageView
import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView
import com.valdenix.maodou.poetry.PoetryResources

/**
 * Follow-up of ShowInteractiveLayoutRunnable: once the main player sits on the left-top image, it
 * is shown and the cover over it hidden.
 */
internal class InteractiveLayoutDelayedRunnable(private val layoutRunnable: ShowInteractiveLayoutRunnable) : Runnable {
    override fun run() {
        val container = layoutRunnable.container
        container.findViewById<AliyunVodPlayerView>(PoetryResources.ViewIds.rightMainPlayer).visibility = View.VISIBLE
        container.findViewById<ImageView>(PoetryResources.ViewIds.leftMainCover).visibility = View.GONE
    }
}
