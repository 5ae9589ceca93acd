/*
 * Shows an append-only list of a user's works. Each row has a time, a course name and a cover
 * loaded by Glide with rounded corners. Rows are added through addWorks. A click on a row is
 * passed to the OnItemClickListener with its position and details.
 */
package com.baijiahulian.maodou.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.utils.dpToPx
import com.baijiahulian.maodou.data.vo.WorksDetails
import com.baijiahulian.maodou.ui.callback.OnItemClickListener
import com.baijiahulian.maodou.utils.dpToPx
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.valdenix.maodou.poetry.R
import kotlinx.android.synthetic.main.my_works_item.view.*

class WorksAdapter : RecyclerView.Adapter<ViewHolder>() {
    // Holds no fields, because binding reaches child views through the synthetic accessors on
    // itemView.
    class WorksViewHolder(view: View) : ViewHolder(view)

    private var listener: OnItemClickListener? = null
    // Captured in onCreateViewHolder; while it is still null, binding skips the cover load.
    private var context: Context? = null
    private val mDetailList = ArrayList<WorksDetails>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        context = parent.context
        return WorksViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.my_works_item, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return mDetailList.size
    }

    fun addWorks(details: List<WorksDetails>) {
        // The start index is read before the list grows, so the inserted range is correct. For
        // example, 10 existing items plus 5 new ones notify positions 10 to 14.
        val start = itemCount
        mDetailList.addAll(details)
        notifyItemRangeInserted(start, details.size)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val details = mDetailList[position]
        holder.itemView.myWorksTime.text = details.createdTime
        holder.itemView.myWorksName.text = details.courseName
        val backgroundImage = holder.itemView.myWorksImage
        context?.let {
            Glide.with(it).asBitmap().load(details.coverImage)
                .apply(
                    RequestOptions.bitmapTransform(RoundedCorners(24f.dpToPx()))
                        .placeholder(R.drawable.my_works_default_image)
                        .error(R.drawable.my_works_default_image)
                ).into(RoundedImageTarget(backgroundImage, backgroundImage))
        }
        holder.itemView.myWorksRoot.setOnClickListenerWithoutEffect({
            // The position and details captured at bind time are the values sent to the listener.
            listener?.onItemClick(holder.itemView.myWorksRoot, position, details)
        })
    }

    fun setListener(listener: OnItemClickListener) {
        this.listener = listener
    }
}
