/*
 * A question view whose four constructors forward to BaseQuestionView. It reports type 201,
 * returns false from needTips, and adds no layout or behaviour of its own.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.content.Context
import android.util.AttributeSet
import com.baijiahulian.maodou.course.question.view.BaseQuestionView

class QLantelorPictureItemView : BaseQuestionView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)


    override fun needTips() = false
    override fun getType(): Int {
        return 201
    }

    companion object {
        const val TAG = "QLantelorPictureView"
    }
}
