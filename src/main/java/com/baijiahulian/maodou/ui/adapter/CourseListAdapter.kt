/*
 * Feeds a RecyclerView with a map of courses, built by flattening a list of weeks into one list of
 * CourseInfo rows. Negative course ids mark rows that are not real courses. updateWeeks stores the
 * weeks and levels and rebuilds that flat list. It also resolves the current course and then
 * redraws everything. getItemViewType reads the marker ids to choose among course, divider and
 * level-entry views. Click handlers turn a flat position back into a week index and an index
 * within that week before calling the shared ItemActionListener.
 */
package com.baijiahulian.maodou.ui.adapter

import android.os.SystemClock
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.data.vo.CourseInfo
import com.baijiahulian.maodou.data.vo.HomeCourseLevel
import com.baijiahulian.maodou.data.vo.WeekInfo
import com.baijiahulian.maodou.ui.callback.ItemActionListener
import com.baijiahulian.maodou.ui.widgets.FontTextView
import com.baijiahulian.maodou.view.AutoFloatViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.valdenix.maodou.poetry.R
import com.growingio.android.sdk.autoburry.VdsAgent

class CourseListAdapter : RecyclerView.Adapter<ViewHolder>() {
    companion object {
        var density: Float = 0f
        private const val FLOAT_PERIOD_MS = 6000L
        private var floatStart = 0L

        /**
         * Phase in radians of the floating week views: one full swing every 6 s, counted from the
         * first call, which answers 0.
         */
        fun getFloatOffset(): Float {
            // uptimeMillis is used so that wall-clock changes cannot make the phase jump; the
            // modulo keeps elapsed in 0 until 5999 ms before it is scaled to 0 until 2π.
            val now = SystemClock.uptimeMillis()
            if (floatStart == 0L) floatStart = now
            val elapsed = (now - floatStart) % FLOAT_PERIOD_MS
            return (elapsed * 2 * Math.PI / FLOAT_PERIOD_MS).toFloat()
        }
    }

    /**
     * Caches every child view that onBindViewHolder toggles, so binding does no view lookups.
     */
    class CourseViewHolder(view: View) : ViewHolder(view) {
        val weekView = view.findViewById<AutoFloatViewGroup>(R.id.weekView)
        val weekItemView = view.findViewById<View>(R.id.weekItemView)
        val courseIcon = view.findViewById<ImageView>(R.id.courseItemIcon)
        val courseLearnState = view.findViewById<ImageView>(R.id.courseLearnState)
        val courseName = view.findViewById<FontTextView>(R.id.course_name)
        val courseShop = view.findViewById<ImageView>(R.id.course_lock)
        val courseLock = view.findViewById<ImageView>(R.id.courseLockImg)
        val courseExp = view.findViewById<ImageView>(R.id.courseExpImg)
        val courseItemGrayCover = view.findViewById<ImageView>(R.id.courseItemGrayCover)
    }

    class DividerViewHolder(view: View) : ViewHolder(view) {
        val divider = view.findViewById<ImageView>(R.id.courseDivider)
    }

    class LevelViewHolder(view: View) : ViewHolder(view) {
        val levelIcon = view.findViewById<ImageView>(R.id.courseLevel)
    }

    /**
     * Assigned in onCreateViewHolder, which RecyclerView always calls before onBindViewHolder; the
     * Glide call in binding depends on that order.
     */
    private lateinit var mContext: Context
    private var listener: ItemActionListener? = null
    /**
     * 1 means bought. With that status, every unopened course shows the lock icon instead of the
     * shop icon.
     */
    private var buyStatus = 0
    private var learnPosition = -1
    private var levelList: List<HomeCourseLevel> = ArrayList<HomeCourseLevel>()
    private var weekList: List<WeekInfo> = ArrayList<WeekInfo>()
    /**
     * Flat rows in display order, including marker rows; getItemCount and every position lookup
     * index into this list.
     */
    private val courseList: MutableList<CourseInfo> = ArrayList<CourseInfo>()
    private var currentCourseId = -1
    /**
     * False when the first level in levelList differs from the current level; toWeekPosition then
     * shifts its result down by one.
     */
    private var isCurrentLevel = true
    /**
     * Holds (week index, index inside that week) of the current course, or (-1, -1) when that
     * course is absent.
     */
    private var currentWeekAndCourse = Pair(-1, -1)

    fun updateWeeks(
        weekInfo: MutableList<WeekInfo>, currentId: Int, levelList: MutableList<HomeCourseLevel>,
        currentLevel: Int
    ) {
        LoganUtils.logDebug(
            "HomeMapAdapter", "weekInfo:${weekInfo.size}  currentId:${currentId}")
        LoganUtils.logDebug("HomeMapAdapter", "mWeekInfoList:${weekList.size} ")
        // levelList and weekList must be set before the two calls below, because rebuildCourseList
        // reads the levelList field and findWeekAndCoursePosition reads the weekList field.
        weekList = weekInfo
        this.levelList = levelList
        rebuildCourseList(weekInfo, currentLevel)
        currentCourseId = currentId
        currentWeekAndCourse = findWeekAndCoursePosition(currentId)
        notifyDataSetChanged()
    }

    fun setBuyStatus(status: Int) {
        LoganUtils.logDebug("HomeMapAdapter", "isbuy = ${status}")
        buyStatus = status
        notifyDataSetChanged()
    }

    // Marker course ids: -2 previous level entry, -1 week divider, -3 next level entry
    private fun rebuildCourseList(weekList: MutableList<WeekInfo>, currentLevel: Int) {
        courseList.clear()
        LoganUtils.logDebug("HomeMapAdapter", "courseInfoList:${courseList.size}")
        if (levelList.isNotEmpty()) {
            val level = levelList[0].courseLevel
            isCurrentLevel = level == currentLevel
            LoganUtils.logDebug("HomeMapAdapter", "first level : ${level}")
            // The previous-level entry is added only when some level lies below the current one.
            if (currentLevel > level) {
                val info = CourseInfo().apply { this.courseId = -2 }
                courseList.add(info)
            }
        }

        for (i in weekList.indices) {
            courseList.addAll(weekList[i].courseInfoList)
            CourseInfo().apply {
                this.courseId = -1
                // courseOrder on a divider keeps the index of the week it follows.
                this.courseOrder = i

            }.run {
                // Dividers go only between weeks, so the last week gets none and an empty week
                // list yields no dividers.
                if (i != weekList.size - 1) {
                    courseList.add(this)
                }
            }
        }

        if (levelList.isNotEmpty()) {
            val level = levelList[levelList.size - 1].courseLevel
            LoganUtils.logDebug("HomeMapAdapter", "last level : ${level}")
            // The next-level entry is added only when some level lies above the current one.
            if (currentLevel < level) {
                val info = CourseInfo().apply { this.courseId = -3 }
                courseList.add(info)
            }
        }
    }

    /**
     * Linear scan of the flat list that returns the first matching row, or -1. Marker ids such as
     * -1 match marker rows like any other id.
     */
    fun findCoursePosition(courseId: Int): Int {
        LoganUtils.logDebug("HomeMapAdapter", "findCurrentLearnCoursePosition current course id $courseId")
        for (i in courseList.indices) {
            if (courseList[i].courseId == courseId) {
                LoganUtils.logDebug("HomeMapAdapter", "find current $i")
                return i
            }
        }
        return -1
    }

    /**
     * Unlike findCoursePosition, this searches the weeks directly, so the pair ignores divider and
     * level rows.
     */
    fun findWeekAndCoursePosition(courseId: Int): Pair<Int, Int> {
        LoganUtils.logDebug("HomeMapAdapter", "findCurrentLearnWeekAndCoursePosition current course id $courseId")
        for (i in weekList.indices) {
            val w = weekList[i]
            for (j in w.courseInfoList.indices) {
                if (w.courseInfoList[j].courseId == courseId) {
                    LoganUtils.logDebug("HomeMapAdapter", "find current $i : $j")
                    return Pair(i, j)
                }
            }
        }
        return Pair(-1, -1)
    }

    /**
     * Returns null for any position outside the flat list, where direct indexing would throw.
     */
    fun getCourseAt(position: Int): CourseInfo? {
        if (position >= courseList.size) {
            return null
        }
        if (position < 0) {
            return null
        }
        return courseList[position]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context
        // View types come from getItemViewType: 2 is a divider, 3 is a level entry, and anything
        // else falls to the course layout.
        return when (viewType) {
            2 -> DividerViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.course_divider_item_layout, parent, false)
            )
            3 -> LevelViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.course_level_item_layout, parent, false)
            )
            else -> CourseViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.course_item_layout, parent, false)
            )
        }
    }

    override fun getItemCount(): Int {
        return courseList.size
    }

    override fun getItemViewType(position: Int): Int {
        // A position past the end is reported as a divider type rather than indexing out of range.
        return if (courseList.size > position) {
            if (courseList[position].courseId != -1) {
                if (courseList[position].courseId == -3 || courseList[position].courseId == -2) {
                    3
                } else {
                    1
                }
            } else {
                2
            }
        } else {
            2
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (holder is CourseViewHolder) {

            val c = courseList[position]
            // The week view receives the flat adapter position, marker rows included.
            holder.weekView.setPostion(position)
            holder.courseName.text = c.courseName
            holder.weekItemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    VdsAgent.onClick(this, v)
                    // If the position falls past every week, toWeekPosition still returns two
                    // values, so the else branch with -1, -1 is reached only if that array is
                    // shorter.
                    val weekPosition = toWeekPosition(position)
                    if (weekPosition.size > 1) {
                        listener?.onItemAction(v, weekPosition[0], weekPosition[1], c)
                    } else {
                        listener?.onItemAction(v, -1, -1, c)
                    }
                }
            })

            val options = RequestOptions.bitmapTransform(CircleCrop())
            Glide.with(mContext)
                .asBitmap()
                .load(if (c.courseCover2.isNullOrEmpty()) c.courseCover else c.courseCover2)
                .apply(options)
                .into(holder.courseIcon)

            if (c.isOpen == 1) {//已开班
                holder.courseShop.visibility = View.GONE
                holder.courseLock.visibility = View.GONE
                holder.courseItemGrayCover.visibility = View.GONE
                // Opened courses show the state badge only once learnProgress is non-zero, and
                // then it shows the finished image.
                if (c.learnProgress == 0) {
                    holder.courseLearnState.visibility = View.GONE
                    holder.courseLearnState.setImageResource(R.drawable.course_learning)
                } else {
                    holder.courseLearnState.visibility = View.VISIBLE
                    holder.courseLearnState.setImageResource(R.drawable.course_learn_finish)
                }

            } else {//未开班
                holder.courseLearnState.visibility = View.GONE
                // The gray cover starts visible for unopened courses and is hidden again when the
                // course is bought or can be tried.
                holder.courseItemGrayCover.visibility = View.VISIBLE

                if (buyStatus == 1) {//已购买
                    holder.courseLock.visibility = View.VISIBLE
                    holder.courseItemGrayCover.visibility = View.GONE
                    holder.courseShop.visibility = View.GONE
                } else {
                    if (c.isExpClass == 0) {//无法体验
                        holder.courseShop.visibility = View.VISIBLE
                        holder.courseLock.visibility = View.GONE
                    } else {//可体验
                        holder.courseLock.visibility = View.VISIBLE
                        holder.courseShop.visibility = View.GONE
                        holder.courseItemGrayCover.visibility = View.GONE
                    }
                }
            }
            // The experience badge depends only on isExpClass, whether or not the class is open.
            if (1 == c.isExpClass) {
                holder.courseExp.visibility = View.VISIBLE
            } else {
                holder.courseExp.visibility = View.GONE
            }
        } else if (holder is DividerViewHolder) {
            val v = holder.itemView
            holder.divider.setImageResource(R.drawable.course_divider)
            v.tag = Unit
        } else if (holder is LevelViewHolder) {
            val info = courseList[position]
            if (info.courseId == -3) {
                holder.levelIcon.setImageResource(R.drawable.next_level)
                holder.levelIcon.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        VdsAgent.onClick(this, v)
                        // The marker id (-3 here, -2 below) is passed as the third argument, so
                        // the listener can tell the next-level entry from the previous-level one.
                        listener?.onItemAction(v, 0, info.courseId, info)
                    }
                })
            } else if (info.courseId == -2) {
                holder.levelIcon.setImageResource(R.drawable.last_level)
                holder.levelIcon.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        VdsAgent.onClick(this, v)
                        listener?.onItemAction(v, 0, info.courseId, info)
                    }
                })
            }
        }
    }

    /**
     * Walks the weeks and removes each week's size plus one divider row until the remaining index
     * fits within the week's size. For example, with weeks of 3 and 4 on the current level,
     * position 5 fails on week 0 (3 < 5), leaving 5 - 3 - 1 = 1. Week 1 then fits, which gives [1,
     * 1].
     */
    fun toWeekPosition(position: Int): IntArray {
        var res = position
        for (i in weekList.indices) {
            val weekInfo = weekList[i]
            if (weekInfo.courseInfoList.size >= res) {
                var weekPosition = res
                if (!isCurrentLevel) {
                    weekPosition = res - 1
                }
                LoganUtils.logDebug(
                    "HomeAdapter", "weekPosition : ${i}  ${weekPosition}")
                return intArrayOf(i, weekPosition)
            } else {
                LoganUtils.logDebug("HomeAdapter", "不是这周 : ${i}  ${res}")
                res = res - weekInfo.courseInfoList.size - 1
            }
        }
        // When no week matches, the returned week index equals weekList.size, one past the last
        // valid index.
        return intArrayOf(weekList.size, res)
    }

    fun getCourseOrEmpty(position: Int): CourseInfo {
        // Past the end, a new empty CourseInfo is returned instead of null, so callers need no
        // null check.
        return if (position < courseList.size) {
            courseList[position]
        } else {
            CourseInfo()
        }
    }

    fun setListener(listener: ItemActionListener) {
        this.listener = listener
    }
}
