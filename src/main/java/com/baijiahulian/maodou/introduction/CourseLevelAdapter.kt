/*
 * Shows course levels in a RecyclerView, one course_info_item row per CourseLevel, and styles the
 * row whose courseLevel equals the stored selectedLevel as selected. The caller supplies the data
 * and the selection together through updateLevels, which replaces the list and redraws every row.
 * A registered OnItemClickListener receives each tapped row's view, position and CourseLevel.
 * Clicks never change selectedLevel; a new highlight appears only after updateLevels is called
 * again.
 */
package com.baijiahulian.maodou.introduction

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.data.vo.CourseLevel
import com.baijiahulian.maodou.ui.callback.OnItemClickListener
import com.baijiahulian.maodou.ui.widgets.FontTextView
import com.baijiahulian.maodou.utils.dpToPx
import com.valdenix.maodou.poetry.R
import me.jessyan.autosize.utils.AutoSizeUtils

class CourseLevelAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var listener: OnItemClickListener? = null

    private val courseLevels = mutableListOf<CourseLevel>()

    /**
     * 当前选中的课程等级 Int
     */
    private var selectedLevel = 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever returns a CourseLevelViewHolder.
        bindCourseLevel(holder as CourseLevelViewHolder, position)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    fun createItemViewHolder(parent: ViewGroup, viewType: Int): CourseLevelViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.course_info_item, parent, false)
        return CourseLevelViewHolder(itemView)
    }

    fun bindCourseLevel(holder: CourseLevelViewHolder, position: Int) {
        val level = courseLevels[position]
        holder.itemView.findViewById<FontTextView>(R.id.courseLevelTitle).text =
            level.courseLevelName
        LoganUtils.instance.logDebug("dch", "courseLevel: ${level.courseLevel}")
        LoganUtils.instance.logDebug("dch", "curCourseLevel: $selectedLevel")
        // Selected rows get the selected background state and white text at 22dp converted to
        // pixels; other rows get 18dp text in the color_FF9A05 resource.
        if (level.courseLevel == selectedLevel) {
            holder.itemView.findViewById<ImageView>(R.id.levelSelectedImage).isSelected = true
            holder.itemView.findViewById<FontTextView>(R.id.courseLevelTitle).setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                dpToPx(22f).toFloat()
            )
            holder.itemView.findViewById<FontTextView>(R.id.courseLevelTitle)
                .setTextColor(holder.itemView.findViewById<FontTextView>(R.id.courseLevelTitle).context.getColor(R.color.white))
        } else {
            holder.itemView.findViewById<ImageView>(R.id.levelSelectedImage).isSelected = false
            holder.itemView.findViewById<FontTextView>(R.id.courseLevelTitle).setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                dpToPx(18f).toFloat()
            )
            holder.itemView.findViewById<FontTextView>(R.id.courseLevelTitle)
                .setTextColor(holder.itemView.findViewById<FontTextView>(R.id.courseLevelTitle).context.getColor(R.color.color_FF9A05))
        }
        // position and level are captured when the row is bound and handed unchanged to the
        // listener.
        holder.itemView.setOnClickListenerWithoutEffect {
            listener?.onItemClick(holder.itemView, position, level)
        }
        // 等级较多时缩小选中背景和标题文字
        if (courseLevels.size >= 6) {
            val params = holder.itemView.findViewById<ImageView>(R.id.levelSelectedImage).layoutParams
            // Width is 52% of 130dp in pixels; for example, if dp2px returns 260, then 260 times
            // 0.52 gives 135 after truncation.
            params.width = (AutoSizeUtils.dp2px(holder.itemView.context, 130f) * 0.52f).toInt()
            holder.itemView.findViewById<ImageView>(R.id.levelSelectedImage).layoutParams = params
            // The one-argument setTextSize uses SP units, so this replaces the pixel size set
            // above with 11.44sp for both selected and unselected rows.
            holder.itemView.findViewById<FontTextView>(R.id.courseLevelTitle).setTextSize(22 * 0.52f)
        }
    }

    override fun getItemCount(): Int {
        return courseLevels.size
    }

    fun updateLevels(selectedLevel: Int, courseList: List<CourseLevel>) {
        // The selection is stored before notifyDataSetChanged so every rebound row compares
        // against the new value; the entries are copied in, so later changes to courseList are not
        // seen.
        this.selectedLevel = selectedLevel
        courseLevels.clear()
        courseLevels.addAll(courseList)
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    class CourseLevelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
