/*
 * A RecyclerView whose horizontal fling velocity is multiplied by flingScale before the base fling
 * runs, while vertical velocity passes through unchanged.
 */
package com.baijiahulian.maodou.ui.custom

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

class CustomRecyclerView : RecyclerView {

    //控制RecyclerView的滑动速度
    var flingScale = 1.0 //默认是1倍的

    /**
     * A null context throws here through !!.
     */
    constructor(context: Context?) : super(context!!) {
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
    }

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyle: Int
    ) : super(context!!, attrs, defStyle)


    override fun fling(velocityX: Int, velocityY: Int): Boolean {
        // E.g. velocityX=2000 with flingScale 0.5 gives 1000; toInt truncates any fraction.
        val velocityXScale = (velocityX * flingScale).toInt()
        return super.fling(velocityXScale, velocityY)
    }
}
