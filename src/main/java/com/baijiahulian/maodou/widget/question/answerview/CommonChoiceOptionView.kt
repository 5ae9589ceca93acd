/*
 * Builds a choice-option panel by inflating a layout that holds one RecyclerView. Callers then
 * configure that list through the methods here instead of reaching into the layout. Each
 * constructor inflates the same layout with attachToRoot true, so the panel works whether it is
 * built in code or from XML. Every method looks the RecyclerView up again with findViewById rather
 * than caching it.
 */
package com.baijiahulian.maodou.widget.question.answerview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.valdenix.maodou.poetry.R

class CommonChoiceOptionView : ConstraintLayout {

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.choice_option_view_layout, this, true)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.choice_option_view_layout, this, true)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.choice_option_view_layout, this, true)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        LayoutInflater.from(context).inflate(R.layout.choice_option_view_layout, this, true)
    }


    fun getRecyclerView(): RecyclerView {
        return findViewById(R.id.recyclerView)
    }

    /**
     * The adapter parameter is typed exactly Adapter<RecyclerView.ViewHolder>, so an adapter
     * declared with a narrower holder type such as AnswerViewHolder does not fit without a cast.
     */
    fun setLayoutAndAdapter(
        layout: RecyclerView.LayoutManager,
        adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>
    ) {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layout
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    fun addDecoration(decor: RecyclerView.ItemDecoration) {
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(decor)
    }

    /**
     * Removal matches the decoration instance that was passed to addDecoration, so callers must
     * keep that reference.
     */
    fun removeDecoration(decor: RecyclerView.ItemDecoration) {
        findViewById<RecyclerView>(R.id.recyclerView).removeItemDecoration(decor)
    }
}
