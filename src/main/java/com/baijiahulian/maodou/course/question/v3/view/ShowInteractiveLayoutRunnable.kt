/*
 * Shrinks the main Aliyun player and moves it over the top-left frame. It reads both views'
 * on-screen rectangles, nudges the frame's corner by 11.5dp and 12.5dp, and scales the player by
 * 0.443 and 0.446. It then translates the player by the corner difference minus fixed 101.5dp and
 * 80dp offsets. Finally it posts InteractiveLayoutDelayedRunnable on questionHandler 100 ms later.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.graphics.Rect
import android.widget.ImageView
import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView
import com.ixtavan.ei.common.utils.LoganUtils
import com.valdenix.maodou.poetry.PoetryResources
import me.jessyan.autosize.utils.AutoSizeUtils

internal class ShowInteractiveLayoutRunnable(val container: QVideoReadPoemContainerView) : Runnable {
    override fun run() {
        // The boolean result of getGlobalVisibleRect is ignored, so a view that is not laid out or
        // not visible yields unusable coordinates.
        var mainPosition = Rect()
        this@ShowInteractiveLayoutRunnable.container.findViewById<AliyunVodPlayerView>(PoetryResources.ViewIds.rightMainPlayer)
                .getGlobalVisibleRect(mainPosition)
        val leftTopPosition = Rect()
        this@ShowInteractiveLayoutRunnable.container.findViewById<ImageView>(PoetryResources.ViewIds.leftTopBgImageView)
                .getGlobalVisibleRect(leftTopPosition)
        LoganUtils.logDebug(
                "QVideoReadPoemContainerView",
                "showInteractiveLayout 补前 leftTopPosition.left:" + leftTopPosition.left
                        + "  leftTopPosition.top:" + leftTopPosition.top
        )
        LoganUtils.logDebug(
                "QVideoReadPoemContainerView",
                "showInteractiveLayout 补前 mainPosition.left:" + mainPosition.left
                        + "  mainPosition.top:" + mainPosition.top
        )
        // Only the frame's corner is adjusted. mainPosition is unchanged, so the two mainPosition
        // logs print the same values.
        leftTopPosition.left += AutoSizeUtils.dp2px(container.context, 11.5f)
        leftTopPosition.top += AutoSizeUtils.dp2px(container.context, 12.5f)
        LoganUtils.logDebug(
                "QVideoReadPoemContainerView",
                "showInteractiveLayout 补后 leftTopPosition.left:" + leftTopPosition.left
                        + "  leftTopPosition.top:" + leftTopPosition.top
        )
        LoganUtils.logDebug(
                "QVideoReadPoemContainerView",
                "showInteractiveLayout 补后 mainPosition.left:" + mainPosition.left
                        + "  mainPosition.top:" + mainPosition.top
        )
        // Scaling happens around the view's pivot, its centre unless set elsewhere, so the
        // player's edges move inward before the translation below is added.
        this@ShowInteractiveLayoutRunnable.container.findViewById<AliyunVodPlayerView>(PoetryResources.ViewIds.rightMainPlayer)
                .setScaleX(0.443f)
        this@ShowInteractiveLayoutRunnable.container.findViewById<AliyunVodPlayerView>(PoetryResources.ViewIds.rightMainPlayer)
                .setScaleY(0.446f)
        // Example: adjusted frame left 300px, player left 800px and a density of 2, so 101.5dp
        // becomes 203px. translationX = 300 - 800 - 203 = -703px.
        this@ShowInteractiveLayoutRunnable.container.findViewById<AliyunVodPlayerView>(PoetryResources.ViewIds.rightMainPlayer)
                .setTranslationX(
                        leftTopPosition.left.toFloat() - mainPosition.left.toFloat()
                                - AutoSizeUtils.dp2px(
                                container.context,
                                101.5f).toFloat()
                )
        this@ShowInteractiveLayoutRunnable.container.findViewById<AliyunVodPlayerView>(PoetryResources.ViewIds.rightMainPlayer)
                .setTranslationY(
                        leftTopPosition.top.toFloat() - mainPosition.top.toFloat()
                                - AutoSizeUtils.dp2px(
                                container.context,
                                80f).toFloat()
                )
        // The follow-up gets this runnable and runs 100 ms later. With a null questionHandler it
        // is never posted.
        this@ShowInteractiveLayoutRunnable.container.questionHandler
                ?.postDelayed(
                    InteractiveLayoutDelayedRunnable(this@ShowInteractiveLayoutRunnable),
                    100L
        )
    }
}
