/*
 * Shows course sessions in a RecyclerView, one course_item row per session, with a title, star
 * count, lock icon and background chosen from each session's status. setCourseList replaces the
 * backing list. updateCourseStatus then writes statuses onto those same session objects through
 * CourseSessionUtil, so it only affects sessions already set. Both calls end with a full refresh.
 * When a row is bound, its click either shows a lock tip or marks the row as started and passes it
 * to the listener given to setListener.
 */
package com.baijiahulian.maodou.course

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.common.utils.showToast
import com.baijiahulian.maodou.common.AppConfigStore
import com.baijiahulian.maodou.course.data.CourseSession
import com.baijiahulian.maodou.data.vo.CourseStatus
import com.baijiahulian.maodou.ui.callback.OnItemClickListener
import com.baijiahulian.maodou.ui.widgets.FontTextView
import com.baijiahulian.maodou.view.StarView
import com.valdenix.maodou.poetry.R
import com.growingio.android.sdk.collection.GrowingIO

/**
 * courseName is only used as the prefix of each row's GrowingIO content tag.
 */
class CourseAdapter(private val courseName: String) : RecyclerView.Adapter<CourseAdapter.ViewHolder>() {

    companion object {
        private const val TAG = "CourseAdapter"
    }

    /**
     * Stays null until setListener is called; until then, clicks on unlocked rows still show the
     * start icon but are delivered to no one.
     */
    private var listener: OnItemClickListener? = null
    /**
     * The list is the adapter's own, but the session objects in it are the caller's, so status
     * updates change those objects in place.
     */
    private val courseList = mutableListOf<CourseSession>()

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // Lock visibility as inflated, used for rows whose session has no status
        val defaultLockVisibility = itemView.findViewById<ImageView>(R.id.lockImageView).visibility
    }

    /**
     * Unlocked background for each session id. An id with no entry falls back to
     * course_country_culture_bg in bindItem.
     */
    private val backgroundMap = HashMap<String, Int>().apply {
        put("13", R.drawable.course_country_culture_bg)
        put("3", R.drawable.course_course_adventure_bg)
        put("14", R.drawable.course_exercise_express_bg)
        put("11", R.drawable.course_look_animation_bg)
        put("7", R.drawable.course_picture_book_bg)
        put("1", R.drawable.course_look_animation_bg)
        put("6", R.drawable.course_read_poem_bg)
        put("12", R.drawable.course_speak_open_bg)
        put("8", R.drawable.course_study_report_bg)
        put("16", R.drawable.course_play_one_play_bg)
        put("24", R.drawable.course_read_poem_bg)
        put("9", R.drawable.course_study_report_bg)
        put("10", R.drawable.course_study_report_bg)
        put("25", R.drawable.course_summary_class_bg)
        put("26", R.drawable.course_xue_cheng_yu)
        put("27", R.drawable.course_xue_pin_yin)
    }

    /**
     * Locked backgrounds use the same keys, except that "16" has no entry, so a locked session
     * "16" gets the fallback course_country_culture_bg_lock.
     */
    private val backgroundMapLock = HashMap<String, Int>().apply {
        put("13", R.drawable.course_country_culture_bg_lock)
        put("3", R.drawable.course_course_adventure_bg_lock)
        put("14", R.drawable.course_exercise_express_bg_lock)
        put("11", R.drawable.course_look_animation_bg_lock)
        put("7", R.drawable.course_picture_book_bg_lock)
        put("1", R.drawable.course_look_animation_bg_lock)
        put("6", R.drawable.course_read_poem_bg_lock)
        put("12", R.drawable.course_speak_open_bg_lock)
        put("8", R.drawable.course_study_report_bg_lock)
        put("24", R.drawable.course_read_poem_bg_lock)
        put("9", R.drawable.course_study_report_bg_lock)
        put("10", R.drawable.course_study_report_bg_lock)
        put("25", R.drawable.course_summary_class_bg_lock)
        put("26", R.drawable.course_xue_cheng_yu_lock)
        put("27", R.drawable.course_xue_pin_yin_lock)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        bindItem(viewHolder, position)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return createItemViewHolder(viewGroup, viewType)
    }

    fun createItemViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.course_item, parent, false)


        return ViewHolder(itemView)
    }


    fun setCourseList(courseList: List<CourseSession>) {
        this.courseList.clear()
        this.courseList.addAll(courseList)
        LoganUtils.logDebug(TAG, "courseList:$courseList")
        notifyDataSetChanged()
    }

    /**
     * Call setCourseList first, since only sessions already in the list receive statuses; sessions
     * absent from the map have their status set to null.
     */
    fun updateCourseStatus(courseStatusMap: Map<String, CourseStatus>) {
        CourseSessionUtil.updateSessionStatus(courseList, courseStatusMap)
        notifyDataSetChanged()
    }


    override fun getItemCount(): Int {
        return courseList.size
    }

    /**
     * A position past the end yields an empty CourseSession instead of throwing, so the row binds
     * with default values.
     */
    private fun getCourseItem(position: Int): CourseSession {
        if (position >= courseList.size) {
            return CourseSession()
        }
        return courseList[position]
    }

    fun bindItem(holder: CourseAdapter.ViewHolder, position: Int) {
        val courseSession = getCourseItem(position)
        val itemView = holder.itemView
        // A non-blank status name wins. For example, a null status or a blank status name shows
        // the session's own name.
        holder.itemView.findViewById<FontTextView>(R.id.titleText).text = if (courseSession.courseStatus?.name.isNullOrBlank()) courseSession.name else courseSession.courseStatus?.name
        // For example, courseName "A" and session name "B" give the tag "A_B".
        val courseGrowingId = "${courseName}_${courseSession.name}"
        GrowingIO.setViewContent(holder.itemView.findViewById<ConstraintLayout>(R.id.rootLayout), courseGrowingId)
        holder.itemView.findViewById<ConstraintLayout>(R.id.rootLayout).setOnClickListenerWithoutEffect {
            // locked items only show a tip unless the store check lets them through
            if(!AppConfigStore.isMagicStoreEnabled()){
                // The lock state is read from the icon at click time, so it reflects whatever the
                // last bind of this holder set.
                if (holder.itemView.findViewById<ImageView>(R.id.lockImageView).visibility == View.VISIBLE){
                    showToast(R.string.course_lock_tips)
                    return@setOnClickListenerWithoutEffect
                }
            }
            // The start icon is shown before the listener runs and is never hidden again in
            // bindItem.
            holder.itemView.findViewById<ImageView>(R.id.courseStart).visibility = View.VISIBLE
            // Uses the position captured when this row was bound and reads the session straight
            // from courseList.
            listener?.onItemClick(holder.itemView.findViewById<ConstraintLayout>(R.id.rootLayout), position, courseList[position])
        }

        // With no status, stars reset to 0 and the lock icon to its inflated visibility; the
        // background is left as the view last showed it.
        courseSession.courseStatus?.let {
            // Stars come from the status's starVal.
            itemView.findViewById<StarView>(R.id.startView).setStarLightNumber(it.starVal)
            LoganUtils.logDebug(TAG, "it.starVal:${it.starVal} it.name:${it.name}")
            // Only isOpen == 1 counts as open. Any other value, 0 included, takes the locked
            // branch and shows the lock icon.
            if (it.isOpen == 1) {
                itemView.findViewById<ImageView>(R.id.courseInfoBg).setBackgroundResource(backgroundMap[courseSession.id] ?: R.drawable.course_country_culture_bg)
                itemView.findViewById<ImageView>(R.id.lockImageView).visibility = View.GONE
            } else {
                itemView.findViewById<ImageView>(R.id.courseInfoBg).setBackgroundResource(backgroundMapLock[courseSession.id] ?: R.drawable.course_country_culture_bg_lock)
                itemView.findViewById<ImageView>(R.id.lockImageView).visibility = View.VISIBLE

            }

        } ?: run {
            itemView.findViewById<StarView>(R.id.startView).setStarLightNumber(0)
            itemView.findViewById<ImageView>(R.id.lockImageView).visibility = holder.defaultLockVisibility
        }
    }

    fun setListener(listener: OnItemClickListener) {
        this.listener = listener
    }


}
