/*
 * Shows course sessions as cards, each with a type background, a title, a star count and a lock
 * icon. Callers load sessions with updateCourses and may later merge status with
 * applyCourseStatus; both rebind every row from the shared courseList. A tap on a card shows a
 * lock toast or passes the session to the registered listener, decided by whether the lock icon is
 * visible at that moment. The "mei_flower" subject swaps in its own card and lock artwork.
 */
package com.baijiahulian.maodou.course

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.common.utils.showToast
import com.baijiahulian.maodou.common.AppConfigStore
import com.baijiahulian.maodou.course.data.CourseSession
import com.baijiahulian.maodou.course.viewmodel.CourseViewModel
import com.baijiahulian.maodou.data.vo.CourseStatus
import com.baijiahulian.maodou.ui.callback.OnItemClickListener
import com.baijiahulian.maodou.ui.widgets.FontTextView
import com.baijiahulian.maodou.view.StarView
import com.valdenix.maodou.poetry.PoetryResources
import com.valdenix.maodou.poetry.R
import com.growingio.android.sdk.collection.GrowingIO
import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * courseName becomes the prefix of each card's analytics content, and subject picks the artwork
 * variant.
 */
class LovePoemCourseAdapter(private val courseName: String, private val subject: String?) : RecyclerView.Adapter<LovePoemCourseAdapter.ItemViewHolder>() {
    private var listener: OnItemClickListener? = null
    /**
     * Owned by the adapter and refilled in place; getCourseItems hands out this same instance.
     */
    private var courseList: MutableList<CourseSession> = ArrayList()
    // Background image per course type id
    private val backgroundMap = HashMap<String, Int>().apply {
        put("2", R.drawable.maodou_course_character_bg)
        put("13", R.drawable.maodou_course_country_culture_bg)
        put("3", R.drawable.maodou_course_course_adventure_bg)
        put("14", R.drawable.maodou_course_exercise_express_bg)
        put("4", R.drawable.maodou_course_listen_sing_bg)
        put("11", R.drawable.maodou_course_look_animation_bg)
        put("7", R.drawable.maodou_course_picture_book_bg)
        put("1", R.drawable.maodou_course_poem_bg)
        put("5", R.drawable.maodou_course_poem_classs_bg)
        put("6", R.drawable.maodou_course_read_poem_bg)
        put("15", R.drawable.maodou_course_samll_stage_bg)
        put("12", R.drawable.maodou_course_speak_open_bg)
        put("8", R.drawable.maodou_course_study_report_bg)
        put("16", R.drawable.maodou_course_play_one_play_bg)
        put("9", R.drawable.maodou_course_study_report_bg)
        put("10", R.drawable.maodou_course_study_report_bg)
        put("17", R.drawable.maodou_course_mo_er_duo)
        put(CourseViewModel.defaultCourseKey, R.drawable.maodou_course_play_one_play_bg)
    }

    /**
     * The field below is read in the constructor, before any bind changes the lock, so a recycled
     * holder can go back to the layout's own state rather than the one its previous row left.
     */
    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // Lock visibility as inflated, used for rows whose session has no status
        val defaultLockVisibility = itemView.findViewById<ImageView>(PoetryResources.ViewIds.lockImageView).visibility
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // subject is fixed for the adapter, so every holder takes this branch or none, and nothing
        // here needs undoing on rebind.
        if (subject == "mei_flower") {
            holder.itemView.findViewById<ImageView>(PoetryResources.ViewIds.courseItemBgImageView).setImageResource(R.drawable.course_item_maodou_love_poem_bg_mei_flower)
            val lockImage = holder.itemView.findViewById<ImageView>(PoetryResources.ViewIds.lockImageView)
            // The cast needs the lock's parent to be a FrameLayout; the lock becomes a 48dp square
            // with a 5dp top margin.
            val params = lockImage.layoutParams as FrameLayout.LayoutParams
            params.width = AutoSizeUtils.dp2px(holder.itemView.context, 48f)
            params.height = AutoSizeUtils.dp2px(holder.itemView.context, 48f)
            params.topMargin = AutoSizeUtils.dp2px(holder.itemView.context, 5f)
            holder.itemView.findViewById<ImageView>(PoetryResources.ViewIds.lockImageView).layoutParams = params
            holder.itemView.findViewById<ImageView>(PoetryResources.ViewIds.lockImageView).setImageResource(R.drawable.course_item_maodou_love_poem_lock_mei_flower)
        }
        val course = getCourseAt(position)
        holder.itemView.findViewById<ImageView>(PoetryResources.ViewIds.typeImageView).apply {
            // Ids missing from the map fall back to the country culture art; for example id "99"
            // gets course_country_culture_bg.
            val bgResource = backgroundMap[course.id] ?: R.drawable.course_country_culture_bg
            setBackgroundResource(bgResource)
        }

        // Prefer the status name, fall back to the course name
        holder.itemView.findViewById<FontTextView>(PoetryResources.ViewIds.titleText).apply {
            // isNullOrBlank is also true when courseStatus is null, so both a missing status and a
            // blank status name show course.name.
            text = (if (course.courseStatus?.name.isNullOrBlank()) {
                course.name
            } else {
                course.courseStatus?.name
            })
        }

        // For example, courseName "Poems" and a session named "Spring" give "Poems_Spring" as the
        // GrowingIO content.
        val name = "${courseName}_${course.name}"

        holder.itemView.findViewById<FrameLayout>(PoetryResources.ViewIds.rootLayout).apply {
            GrowingIO.setViewContent(this, name)
            setOnClickListenerWithoutEffect {
                // The lock's visibility is read at click time, after the status block below has
                // set it, so the tap follows the latest bind.
                if (holder.itemView.findViewById<ImageView>(PoetryResources.ViewIds.lockImageView).visibility == View.VISIBLE) {
                    AppConfigStore.isMagicStoreEnabled()
                    showToast(R.string.course_lock_tips)
                } else {
                    // Passes the clicked root view, the position captured at bind time and the
                    // session at that index.
                    listener?.onItemClick(this, position, courseList[position])
                }
            }
        }
        LoganUtils.logDebug(TAG, "courseStatus:${course.courseStatus}")
        course.courseStatus?.let {
            LoganUtils.logDebug(TAG, "it.starVal:${it.starVal} it.name:${it.name}")
            holder.itemView.findViewById<StarView>(PoetryResources.ViewIds.startView).setStarLightNumber(it.starVal)
            // Only isOpen equal to 1 hides the lock; 0 or any other value shows it.
            if(it.isOpen == 1){
                holder.itemView.findViewById<ImageView>(PoetryResources.ViewIds.lockImageView).visibility = View.GONE
            }else{
                holder.itemView.findViewById<ImageView>(PoetryResources.ViewIds.lockImageView).visibility = View.VISIBLE
            }
        } ?: run {
            holder.itemView.findViewById<StarView>(PoetryResources.ViewIds.startView).setStarLightNumber(0)
            holder.itemView.findViewById<ImageView>(PoetryResources.ViewIds.lockImageView).visibility = holder.defaultLockVisibility
        }
    }

    fun setListener(l: OnItemClickListener) {
        listener = l
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.course_item_maodou_love_poem, parent, false)
        return ItemViewHolder(view)
    }

    /**
     * Entries are copied into the owned list, so later changes to the caller's list are not shown.
     */
    fun updateCourses(courseList: List<CourseSession>) {
        this.courseList.clear()
        this.courseList.addAll(courseList)
        notifyDataSetChanged()
    }

    fun getCourseItems(): List<CourseSession> = courseList

    /**
     * The owned list and the map go to CourseSessionUtil.updateSessionStatus, then every row
     * rebinds so the new status shows.
     */
    fun applyCourseStatus(courseStatusMap: Map<String, @JvmSuppressWildcards CourseStatus>) {
        CourseSessionUtil.updateSessionStatus(courseList, courseStatusMap)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return courseList.size
    }

    // Out-of-range positions get an empty session
    private fun getCourseAt(position: Int): CourseSession {
        // Positions at or past the end give a fresh CourseSession; with 3 sessions, position 3
        // gets an empty one.
        return if (position >= courseList.size) CourseSession() else courseList[position]
    }

    companion object {
        private const val TAG = "MaodouLovePoemCourseAdapter"
    }
}
