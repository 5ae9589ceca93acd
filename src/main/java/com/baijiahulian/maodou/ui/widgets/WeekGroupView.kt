/*
 * Lays out a horizontal chain of course items joined by connector lines. Children at even
 * positions are items and children at odd positions are connectors. Items alternate between the
 * top row and a row shifted down by bottomTop. viewTypes, indexed by child position, picks each
 * connector's size and top offset, while unlockCount and lockCount decide the measured width.
 * Negative offsets make each connector overlap its neighbours on both sides. Callers must fill
 * viewTypes with an entry for every odd position and set the counts before measuring.
 */
package com.baijiahulian.maodou.ui.widgets

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.data.vo.CourseInfo
import com.valdenix.maodou.poetry.R
import me.jessyan.autosize.utils.AutoSizeUtils

class WeekGroupView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ViewGroup(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "WeekGroupView"
        /**
         * Connector types stored at odd positions of viewTypes: UNLOCK_NONE and UNLOCK_UboveD take
         * the unlock width and top offset, while UNLOCK_DaboveU and LOCK_NONE take the lock ones.
         */
        private const val DIVIDER_UNLOCK_NONE = 2
        private const val DIVIDER_UNLOCK_UboveD = 3
        private const val DIVIDER_UNLOCK_DaboveU = 4
        private const val DIVIDER_LOCK_NONE = 5
    }

    //已解锁个数
    var unlockCount = 0

    //已完成个数
    var lockCount = 0

    //课程详情列表
    var courseInfoList: List<CourseInfo> = emptyList()

    //绘制的类型列表
    var viewTypes: List<Int> = mutableListOf()

    //item宽度
    var viewWidth = 0

    // item的高度
    var viewHeight = 0
    /**
     * Whole group height: the 161dp item plus the 46.5dp drop of the lower row makes 207.5dp.
     */
    var viewTotalHeight = 0

    //line宽度
    var dividerUnlockWidth = 0

    // line的高度
    var dividerUnlockHeight = 0

    // line宽度
    var dividerLockWidth = 0

    //line的高度
    var dividerLockHeight = 0
    /**
     * Negative, so the next view starts 5.5dp left of the previous one's right edge and the two
     * overlap.
     */
    var dividerUnlockOffest = 0

    //line的闭环偏移
    var dividerLockOffset = 0

    //line的顶部y轴偏移
    var dividerLockTopOffset = 0

    //line的顶部y轴偏移
    var dividerUnLockTopOffset = 0

    //第二列的偏移
    var bottomTop = 0

    var weekItemViewList: List<Any> = mutableListOf()
    var dividerViewList: List<ImageView> = mutableListOf()

    var drawableLockLineUp: Drawable?
    var drawableLockLineDown: Drawable?
    var drawableUnLockLineUp: Drawable?
    var drawableUnLockLineDown: Drawable?


    init {
        // Each size is converted from dp to whole pixels once, so all measuring and layout math
        // works in px.
        viewWidth = AutoSizeUtils.dp2px(context, 105F)


        viewHeight = AutoSizeUtils.dp2px(context, 161F)
        viewTotalHeight = AutoSizeUtils.dp2px(context, 207.5F)
        dividerUnlockWidth = AutoSizeUtils.dp2px(context, 42F)
        dividerUnlockHeight = AutoSizeUtils.dp2px(context, 26f + 6f)
        dividerLockWidth = AutoSizeUtils.dp2px(context, 42F)
        dividerLockHeight = AutoSizeUtils.dp2px(context, 26f + 6f)
        dividerUnlockOffest = AutoSizeUtils.dp2px(context, -5.5F)
        dividerLockOffset = AutoSizeUtils.dp2px(context, -5.5F)
        // Lock connectors sit 5dp higher than unlock connectors: 97dp against 102dp from the top.
        dividerLockTopOffset = AutoSizeUtils.dp2px(context, 90f + 7f)

        dividerUnLockTopOffset = AutoSizeUtils.dp2px(context, 95f + 7f)
        bottomTop = AutoSizeUtils.dp2px(context, 46.5F)
        drawableLockLineUp = context.getDrawable(R.drawable.line_lock_up)
        drawableLockLineDown = context.getDrawable(R.drawable.line_lock_down)
        drawableUnLockLineUp = context.getDrawable(R.drawable.line_unlock_up)
        drawableUnLockLineDown = context.getDrawable(R.drawable.line_unlock_down)

    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        //计算分隔符长度总和
        var dividerWidthTotal: Int
        var dividerWidthOffset: Int
        //计算对应的item宽度
        when {
            unlockCount == 0 -> {
                //lock
                dividerWidthTotal = (lockCount - 1) * dividerLockWidth
                // Each connector loses its offset twice in onLayout, once after the item before it
                // and once after itself, hence the factor 2. Example: lockCount 3 gives 2
                // connectors, 2 × 42dp wide with 2 × 2 × -5.5dp = -22dp of overlap.
                dividerWidthOffset = (lockCount - 1) * 2 * dividerLockOffset
            }
            lockCount == 0 -> {
                //active
                dividerWidthTotal = (unlockCount - 1) * dividerUnlockWidth
                dividerWidthOffset = (unlockCount - 1) * 2 * dividerUnlockOffest
            }
            else -> {
                //mix
                dividerWidthTotal = (unlockCount - 1) * dividerUnlockWidth + lockCount * dividerLockWidth
                // Mixed chains have unlockCount - 1 + lockCount connectors. Both counts use
                // dividerLockOffset, which init sets to the same -5.5dp as dividerUnlockOffest.
                dividerWidthOffset = (unlockCount - 1) * 2 * dividerLockOffset + lockCount * 2 * dividerLockOffset
            }

        }

        // (childCount + 1) / 2 counts the items at even positions, so 5 children give 3 items; the
        // mode is copied from the parent's spec.
        val widthMeasure = View.MeasureSpec.makeMeasureSpec(
            viewWidth * ((childCount + 1) / 2) + dividerWidthTotal + dividerWidthOffset,
            View.MeasureSpec.getMode(widthMeasureSpec)
        )
        val heightMeasure = View.MeasureSpec.makeMeasureSpec(
            viewTotalHeight,
            View.MeasureSpec.getMode(heightMeasureSpec)
        )

        for (position in 0 until childCount) {
            val childAt = getChildAt(position)
            if (position % 2 == 0) {
                childAt.measure(
                    View.MeasureSpec.makeMeasureSpec(
                        viewWidth,
                        View.MeasureSpec.EXACTLY
                    ), View.MeasureSpec.makeMeasureSpec(
                        viewHeight, View.MeasureSpec.EXACTLY
                    )
                )
            } else {
                // viewTypes must hold an entry at every odd position; a value outside the four
                // types leaves that child unmeasured.
                when (viewTypes[position]) {
                    DIVIDER_UNLOCK_NONE, DIVIDER_UNLOCK_UboveD -> {
                        childAt.measure(
                            View.MeasureSpec.makeMeasureSpec(
                                dividerUnlockWidth,
                                View.MeasureSpec.EXACTLY
                            ), View.MeasureSpec.makeMeasureSpec(
                                dividerUnlockHeight, View.MeasureSpec.EXACTLY
                            )
                        )
                    }
                    // Both groups use dividerUnlockHeight, which init sets to the same 32dp as
                    // dividerLockHeight.
                    DIVIDER_LOCK_NONE, DIVIDER_UNLOCK_DaboveU -> {
                        childAt.measure(
                            View.MeasureSpec.makeMeasureSpec(
                                dividerLockWidth,
                                View.MeasureSpec.EXACTLY
                            ), View.MeasureSpec.makeMeasureSpec(
                                dividerUnlockHeight, View.MeasureSpec.EXACTLY
                            )
                        )
                    }
                }
            }

        }
        LoganUtils.instance.logDebug(
            TAG,
            "onMeasure: width : " + MeasureSpec.getSize(widthMeasure) + "  height : " + MeasureSpec.getSize(heightMeasure)
        )
        setMeasuredDimension(widthMeasure, heightMeasure)

    }

    /**
     * 计算所有的子view
     */
    override fun onLayout(changed: Boolean, l: Int, top: Int, r: Int, b: Int) {
        var allLeft = 0
        //摆放的行数
        val rows = 2

        for (position in 0 until childCount) {
            val childAt = getChildAt(position)
            when {
                position % 2 == 0 -> {
                    // position / 2 is the item's index in the chain, so items 0, 2 and 4 go on the
                    // top row while 1 and 3 drop by bottomTop.
                    val columns = position / rows

                    when {
                        columns % 2 == 0 -> {

                            childAt.layout(
                                allLeft,
                                0,
                                allLeft + viewWidth,
                                0 + viewHeight
                            )

                        }

                        else -> {
                            childAt.layout(
                                allLeft,
                                0 + bottomTop,
                                allLeft + viewWidth,
                                0 + bottomTop + viewHeight
                            )
                        }

                    }
                    // Stops at the first item with no connector type after it, so children beyond
                    // viewTypes are never laid out.
                    if (position + 1 >= viewTypes.size) return
                    allLeft += viewWidth
                    val offset: Int
                    // The offset after an item follows the type of the connector after it, so that
                    // connector starts inside the item. Example: item 0 spans 0 to 105dp, then
                    // allLeft becomes 105 - 5.5 = 99.5dp.
                    if (viewTypes[position + 1] == DIVIDER_UNLOCK_DaboveU || viewTypes[position + 1] == DIVIDER_LOCK_NONE) {
                        offset = dividerLockOffset
                    } else {
                        offset = dividerUnlockOffest
                    }
                    allLeft += offset

                }

                else -> {
                    when (viewTypes[position]) {
                        DIVIDER_UNLOCK_NONE, DIVIDER_UNLOCK_UboveD -> {

                            // Example: an unlock connector at position 1 sits at x 99.5dp, y
                            // 102dp. allLeft then moves by 42 - 5.5 to 136dp, where the next item
                            // starts on the lower row at y 46.5dp.
                            childAt.layout(
                                allLeft,
                                dividerUnLockTopOffset,
                                allLeft + childAt.measuredWidth,
                                dividerUnLockTopOffset + childAt.measuredHeight
                            )
                            allLeft += dividerUnlockWidth + dividerUnlockOffest
                        }
                        DIVIDER_LOCK_NONE, DIVIDER_UNLOCK_DaboveU -> {

                            childAt.layout(
                                allLeft,
                                dividerLockTopOffset,
                                allLeft + childAt.measuredWidth,
                                dividerLockTopOffset + childAt.measuredHeight
                            )
                            allLeft += dividerLockWidth + dividerLockOffset
                        }
                    }

                }

            }

        }
    }


}
