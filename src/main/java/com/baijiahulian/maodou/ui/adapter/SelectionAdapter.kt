/*
 * Adapter that shows answer choices (QSelection), each with optional text and an optional image
 * loaded from a local file. setContent supplies the choices and a style. The style doubles as the
 * view type, so it chooses the row layout in onCreateViewHolder and adds a special text background
 * at bind time. Each bind resets the row's selected look and sends clicks to the listener with the
 * row view, position and choice.
 */
package com.baijiahulian.maodou.ui.adapter

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.makeramen.roundedimageview.RoundedImageView
import com.baijiahulian.maodou.course.data.QSelection
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.ui.callback.OnItemClickListener
import com.baijiahulian.maodou.ui.widgets.FontTextView
import com.baijiahulian.maodou.utils.dpToPx
import com.bumptech.glide.Glide
import com.growingio.android.sdk.autoburry.VdsAgent
import com.valdenix.maodou.poetry.R

class SelectionAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This is captured from the parent in onCreateViewHolder and used for Glide loads. It stays
     * null until the first holder is created.
     */
    private var context: Context? = null

    private var listener: OnItemClickListener? = null

    private var selections: List<QSelection> = ArrayList()

    /**
     * It is returned as the view type for every position, so all rows share one layout at a time.
     */
    private var styleType = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context

        // The layout is picked from the view type, which is the styleType. Style 3 uses the advance
        // layout.
        val view = LayoutInflater.from(parent.context)
                .inflate(if (viewType == 3) R.layout.selection_item_for_advance else R.layout.selection_item, parent, false)

        return SelectionViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        return styleType
    }

    override fun getItemCount(): Int {
        return selections.size
    }

    /**
     * This keeps the given list reference and style, then rebinds everything. A style change can
     * therefore switch layouts through new view types.
     */
    fun setContent(content: List<QSelection>, styleType:Int) {
        this.selections = content
        this.styleType = styleType
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val selection: QSelection = selections[position]
        val selectionContent = selection.body.text
        if (selectionContent.isNotEmpty()) {
            val text = selectionContent.trim()
            // The size depends on the trimmed length: 1 character gets 75dp, 2 get 50dp, and 3 or
            // more get 32dp. Emptiness is checked before trimming, so text of only spaces reaches
            // this branch with length 0 and gets 32dp.
            when (text.length) {
                1 -> holder.itemView.findViewById<FontTextView>(R.id.selectionText).setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(75f).toFloat())
                2 -> holder.itemView.findViewById<FontTextView>(R.id.selectionText).setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(50f).toFloat())
                else -> holder.itemView.findViewById<FontTextView>(R.id.selectionText).setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(32f).toFloat())
            }
            holder.itemView.findViewById<FontTextView>(R.id.selectionText).text = text
            // Recycled holders may have been hidden by the empty-text branch, so visibility is
            // restored here. The change is also reported to VdsAgent.
            if (holder.itemView.findViewById<FontTextView>(R.id.selectionText).visibility != View.VISIBLE) {
                val selectionText = holder.itemView.findViewById<FontTextView>(R.id.selectionText)
                selectionText.visibility = View.VISIBLE
                VdsAgent.onSetViewVisibility(selectionText, View.VISIBLE)
            }
            // This background is only ever set for style 3. It is not set back for other styles.
            if (styleType == 3) {
                holder.itemView.findViewById<FontTextView>(R.id.selectionText).setBackgroundResource(R.drawable.selection_tvbg_drawable_for_advance)
            }
        } else {
            val selectionText = holder.itemView.findViewById<FontTextView>(R.id.selectionText)
            selectionText.visibility = View.INVISIBLE
            VdsAgent.onSetViewVisibility(selectionText, View.INVISIBLE)
        }

        // The image is resolved to a file through ResourceManager. It is hidden when no file or
        // context is available. If an exception occurs, it is printed and the image visibility is
        // left as it was.
        if (!selection.body.image.isNullOrEmpty()) {
            try {
                val file = ResourceManager.instance.getFile(selection.body.image)
                if (file != null && context != null) {
                    Glide.with(context!!).load(file)
                            .into(holder.itemView.findViewById<RoundedImageView>(R.id.selectionImage))
                    if (holder.itemView.findViewById<RoundedImageView>(R.id.selectionImage).visibility != View.VISIBLE)
                        holder.itemView.findViewById<RoundedImageView>(R.id.selectionImage).visibility = View.VISIBLE
                } else {
                    holder.itemView.findViewById<RoundedImageView>(R.id.selectionImage).visibility = View.INVISIBLE
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            holder.itemView.findViewById<RoundedImageView>(R.id.selectionImage).visibility = View.INVISIBLE
        }

        // The selected state is cleared on every bind, so a recycled view does not carry a
        // highlight from an earlier choice.
        holder.itemView.findViewById<ImageView>(R.id.selectionBg).isSelected = false
        holder.itemView.findViewById<ImageView>(R.id.selectionDecoration).isSelected = false
        // The click reports the selection container, the position captured at bind time and the
        // bound QSelection.
        holder.itemView.findViewById<ConstraintLayout>(R.id.selection).setOnClickListenerWithEffect {
            listener?.onItemClick(holder.itemView.findViewById<ConstraintLayout>(R.id.selection), position, selection)
        }
    }

    fun setListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    class SelectionViewHolder(v: View) : RecyclerView.ViewHolder(v) {}
}
