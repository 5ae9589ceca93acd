/*
 * Runs on a Timer thread but posts each tick to questionHandler, so view reads and layout changes
 * happen on the UI thread; a null handler makes the tick a no-op. Each tick reads the main
 * player's position and walks the index shared through Ref.IntRef. Whichever layout's window
 * contains the position is applied.
 */
package com.baijiahulian.maodou.course.question.v3.view

import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView
import com.baijiahulian.maodou.course.question.view.BaseQuestionView
import com.ixtavan.ei.common.utils.LoganUtils
import com.valdenix.maodou.poetry.PoetryResources
import java.util.TimerTask
import kotlin.jvm.internal.Ref

// Switches page layouts as the main video's position passes each layout's timestamp.
internal class PlayTimerTask(private val container: QVideoReadPoemContainerView, private val index: Ref.IntRef) : TimerTask() {
    override fun run() {
        container.questionHandler?.post((object : Runnable {
            override fun run() {
                // Falls back to 0 when the main player view is not found.
                container.currentPosition = container.findViewById<AliyunVodPlayerView>(PoetryResources.ViewIds.rightMainPlayer)?.getCurrentPosition() ?: 0L

                // Sends SKIP_TO_NEXT on every tick that finds no layouts.
                if (container.layoutList == null || container.layoutList!!.isEmpty()) {
                    LoganUtils.logDebug("QVideoReadPoemContainerView", "layoutList 为空 跳到下一题")
                    container.questionHandler?.sendEmptyMessage(BaseQuestionView.SKIP_TO_NEXT)
                    return
                }
                container.logCount = container.logCount + 1
                if (container.logCount % 20 == 0) {
                }
                // An index at or past the list size makes the tick do nothing.
                if (index.element < container.layoutList!!.size) {
                    LoganUtils.logDebug(
                        "QVideoReadPoemContainerView", ("currentPosition:" + (container.currentPosition) + "  currentLayout.value:" + (container.currentLayout) + "  layoutList!![index].type:" + (container.layoutList!!.get(index.element).psType) + "  index " + index.element)
                    )
                    // Once its time has passed, the last layout is reapplied on every tick and index never passes it.
                    if (index.element == container.layoutList!!.size - 1) {
                        LoganUtils.logDebug(
                            "QVideoReadPoemContainerView", "最后一个排版了"
                        )
                        if (container.currentPosition > container.layoutList!!
                                .get(index.element).timeStamp.toInt()
                        ) {
                            container.realChangePageLayout(index.element)
                        }
                        return
                    }
                    // Example: timestamps [0, 5000, 9000] with index 0. At 3000, layout 0 applies,
                    // and index moves to 1 only if realChangePageLayout returns true; otherwise it
                    // retries next tick. At 6000, the else branch moves index to 1 without
                    // applying layout 0, and the next tick applies layout 1. A position exactly
                    // equal to a timestamp matches neither branch.
                    if (container.currentPosition > container.layoutList!!
                            .get(index.element).timeStamp.toInt() && container.currentPosition < container.layoutList!!
                            .get(index.element + 1).timeStamp.toInt()
                    ) {
                        if (container.realChangePageLayout(index.element)) {
                            ++index.element
                        }
                    } else if (container.currentPosition > container.layoutList!!
                            .get(index.element + 1).timeStamp.toInt()
                    ) {
                        LoganUtils.logDebug(
                            "QVideoReadPoemContainerView", "进入下一个排版"
                        )
                        // Advances without applying this layout, because the position is already
                        // past its window.
                        ++index.element
                    }
                }
            }
        }))
    }

}
