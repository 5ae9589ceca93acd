/*
 * Turns a list of weeks, each holding courses, into one flat RecyclerView list of CourseInfo rows.
 * The list has an optional card before the weeks, then a header row for each week followed by that
 * week's courses, then an optional card after. setData stores its inputs, calls rebuildItems to
 * rebuild courseItemList and find the first normal course after finished trial courses, then sets
 * currentPosition and redraws. getItemViewType reads marker courseIds (-1 week, -2 pre card, -3
 * post card) to pick a holder, and onBindViewHolder fills it, using buyStatus and the trial flags
 * to choose the buy and lock icons. Clicks go to the ItemActionListener, and course clicks are
 * mapped back to a week and course index by locateWeekPosition.
 */
package com.baijiahulian.maodou.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.data.vo.CourseInfo
import com.baijiahulian.maodou.data.vo.HomeCourseLevel
import com.baijiahulian.maodou.data.vo.WeekInfo
import com.baijiahulian.maodou.ui.callback.ItemActionListener
import com.bumptech.glide.Glide
import com.valdenix.maodou.poetry.R
import kotlinx.android.synthetic.main.love_read_home_item_course.view.buyImageView
import kotlinx.android.synthetic.main.love_read_home_item_course.view.coverImageView
import kotlinx.android.synthetic.main.love_read_home_item_course.view.finishedText
import kotlinx.android.synthetic.main.love_read_home_item_course.view.homeCourseExperienceLabel
import kotlinx.android.synthetic.main.love_read_home_item_course.view.homeCourseImageView
import kotlinx.android.synthetic.main.love_read_home_item_course.view.homeCourseTypeImageView
import kotlinx.android.synthetic.main.love_read_home_item_course.view.homeCourseTypeText
import kotlinx.android.synthetic.main.love_read_home_item_course.view.lockImageView
import kotlinx.android.synthetic.main.love_read_home_item_course.view.titleText
import kotlinx.android.synthetic.main.love_read_home_item_post_level.view.homeLevelBgViewPost
import kotlinx.android.synthetic.main.love_read_home_item_pre_level.view.homeLevelBgViewPre
import kotlinx.android.synthetic.main.love_read_home_item_week.view.homeWeekBgView
import kotlinx.android.synthetic.main.love_read_home_item_week.view.homeWeekTextView
import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * Nothing shows until setData runs, because getItemCount is the size of courseItemList. Binding
 * uses mContext, which is set when holders are created.
 */
class LoveReadHomeMergeMapAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * View types returned by getItemViewType and switched on in onCreateViewHolder.
         */
        const val TYPE_NORMAL = 1
        const val TYPE_WEEK = 2
        const val TYPE_PRE_LEVEL = 3
        const val TYPE_POST_LEVEL = 4
        /**
         * WEEK_ORDER is the first action argument sent by both level cards. PRE_LEVEL_ORDER and
         * POST_LEVEL_ORDER are fake courseIds stored on the marker rows. Week header rows use the
         * literal -1, which equals WEEK_ORDER.
         */
        const val WEEK_ORDER = -1
        const val PRE_LEVEL_ORDER = -2
        const val POST_LEVEL_ORDER = -3
    }

    /**
     * Set in onCreateViewHolder. That always runs for a holder before the holder is bound, so
     * binding can read it.
     */
    private lateinit var mContext: Context
    private var listener: ItemActionListener? = null
    /**
     * A value of 1 hides the buy icon on every course row, whatever the course flags say.
     */
    private var buyStatus = 0
    /**
     * Only the courseLevel of the first and last entries is read. These decide whether the pre and
     * post cards are added.
     */
    private var levelList : List<HomeCourseLevel> = ArrayList()
    /**
     * A copy of the weeks passed to setData. findCoursePosition and locateWeekPosition index into
     * it, so it must match the weeks that courseItemList was built from.
     */
    private var weekInfoList : MutableList<WeekInfo> = ArrayList()
    private var currentCourseId = -1
    /**
     * The flat list behind every position. Week headers and level cards are also CourseInfo
     * objects, told apart only by courseId.
     */
    private val courseItemList: MutableList<CourseInfo> =
            ArrayList()                                                  /*
                        第一节课的id
                    */
    private var firstNormalCourseId = 0                      /*
                        完成所有的体验课
                    */
    private var hasAllExpClassFinished = false                      /*
                        第一级
                    */
    private var isFirstLevel = true

    /**
     * Any viewType other than the four known ones falls through to the week layout below.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Saved for onBindViewHolder, which needs it for Glide, colors and dp conversion.
        mContext = parent.context

        when (viewType) {
            TYPE_NORMAL -> {
                val view = LayoutInflater.from(parent.context).inflate(
                        R.layout.love_read_home_item_course,
                        parent,
                        false
                )
                return CourseViewHolder(view)
            }
            TYPE_PRE_LEVEL -> {
                val view = LayoutInflater.from(parent.context).inflate(
                        R.layout.love_read_home_item_pre_level,
                        parent,
                        false
                )
                return PreLevelViewHolder(view)
            }

            TYPE_POST_LEVEL -> {
                val view = LayoutInflater.from(parent.context).inflate(
                        R.layout.love_read_home_item_post_level,
                        parent,
                        false
                )
                return PostLevelViewHolder(view)
            }

            TYPE_WEEK -> {
                val view = LayoutInflater.from(parent.context).inflate(
                        R.layout.love_read_home_item_week,
                        parent,
                        false
                )
                return WeekViewHolder(view)
            }
        }

        // getItemViewType only returns the four handled types, so this path serves only for other
        // values.
        val view = LayoutInflater.from(parent.context).inflate(
                R.layout.love_read_home_item_week,
                parent,
                false
        )
        return WeekViewHolder(view)
    }


    /**
     * currentId is looked up as a course inside weekInfo. currentLevel is compared with the first
     * and last levels in levelList.
     */
    fun setData( weekInfo : List<WeekInfo> , currentId :Int , levelList : List<HomeCourseLevel> , currentLevel:Int){
        LoganUtils.instance.logDebug("LoveReadHomeMergeMapAdapter" , "currentLevel:${currentLevel}" )
        LoganUtils.instance.logDebug("LoveReadHomeMergeMapAdapter" , "currentId:${currentId}" )
        LoganUtils.instance.logDebug("LoveReadHomeMergeMapAdapter" , "levelList:${levelList}" )
        LoganUtils.instance.logDebug("LoveReadHomeMergeMapAdapter" , "weekInfo:${weekInfo}" )
        // This must be stored before rebuildItems, which reads the field rather than the
        // parameter.
        this.levelList = levelList
        this.currentCourseId = currentId
        // The list is cleared and refilled so the adapter keeps its own list instance. The
        // CourseInfo objects are still shared with the caller and with courseItemList.
        this.weekInfoList.clear()
        this.weekInfoList.addAll(weekInfo)
        rebuildItems(weekInfo , currentLevel)

        // This is a (week index, index within week) pair, not an adapter position. Use
        // findCurrentLearnCoursePosition for the flat index.
        currentPosition = findCoursePosition(currentCourseId)
        // Every row is redrawn, since headers, cards and buy icons may all have changed.
        notifyDataSetChanged()
    }


    /**
     * A courseId of -2 maps to the pre card, -3 to the post card, -1 to a week header, and any
     * other value to a course row. A position past the end of the list also gets the week type.
     */
    override fun getItemViewType(position: Int): Int {

        if(courseItemList.size > position  && courseItemList[position].courseId != -1){
            when(courseItemList[position].courseId){
                PRE_LEVEL_ORDER -> {
                    return TYPE_PRE_LEVEL
                }
                POST_LEVEL_ORDER -> {
                    return TYPE_POST_LEVEL
                }
                else ->{
                    return TYPE_NORMAL
                }
            }

        }else {
            return TYPE_WEEK
        }
    }



    /*
        当前位置
    */
    var currentPosition = Pair(-1, -1)
        /**
         * Only setData writes this. It is (-1, -1) when the current course id is not found in any
         * week.
         */
        private set                                                         /*
                    重新组成Item
                */
    private fun rebuildItems( weeks : List<WeekInfo> ,currentLevel: Int) {

        //重新排列
        courseItemList.clear()



        /*
                        不是第一级 playRead 教材 前卡
                    */

        if(levelList.isNotEmpty()){
            // isFirstLevel is only updated when levelList has entries, so otherwise it keeps its
            // last value. For example, with levels [1, 2, 3] and currentLevel 2, both cards are
            // added; with currentLevel 1, only the post card is added.
            val firstLevel:Int = levelList[0].courseLevel
            //第一 级  课程
            isFirstLevel = firstLevel == currentLevel
            LoganUtils.instance.logDebug("LoveReadHomeMergeMapAdapter" , "firstLevel:${firstLevel}"+ " isFirstLevel :${isFirstLevel}"+" currentLevel：${currentLevel}")
            if(currentLevel > firstLevel){
                val preInfo = CourseInfo()
                preInfo.courseId = PRE_LEVEL_ORDER
                courseItemList.add(preInfo)
            }

        }





        // Each week adds a header row (courseId -1, courseOrder j, name "第N周" built from weekNum)
        // followed by its courses. For example, a pre card plus weeks of 3 and 2 courses gives 8
        // rows: P, W0, c, c, c, W1, c, c.
        for (j in 0 until weeks.size) {                              // 周的标识
            val weekItem = CourseInfo()
            weekItem.courseId = -1
            weekItem.courseOrder = j
            // The header starts from the week's own weekLock. It is forced to 1 if any course in
            // the week is an open trial class (isExpClass 1, isOpen 1). Binding then draws the
            // unlocked style.
            var weekLock: Int = weeks[j].weekLock
            for (i in weeks[j].courseInfoList) {            // 体验课状态为已解锁 则当前周 解锁
                if (i.isExpClass == 1 && i.isOpen == 1) {
                    weekLock = 1
                    break
                }
            }
            weekItem.isOpen = weekLock
            weekItem.courseName = "第" + weeks[j].weekNum + "周"
            courseItemList.add(weekItem)
                                        //周之下的课程
            courseItemList.addAll(weeks[j].courseInfoList)
                        }


        if(levelList.isNotEmpty()){
            // The post card is added when currentLevel is below the level of the last entry.
            val endLevel: Int = levelList[levelList.size - 1].courseLevel
            LoganUtils.instance.logDebug("LoveReadHomeMergeMapAdapter" , "last level : ${endLevel}"+" currentLevel:${currentLevel}")
            if(currentLevel < endLevel){
                val lastInfo = CourseInfo()
                lastInfo.courseId = POST_LEVEL_ORDER
                courseItemList.add(lastInfo)
            }
        }






                //找出完成了体验课的第一节正课
        for ((i, c) in courseItemList.withIndex()) {
            // Finds the first finished trial course (progress 100) whose next row is not a trial
            // class. That next row's courseId becomes firstNormalCourseId, which hides the buy
            // icon on that course. Neither field is reset here, so if no pair matches they keep
            // the values from an earlier call.
            if (c.isExpClass == 1 && c.learnProgress == 100) {
                // Stops the last row in the list from reading past the end.
                if (i + 1 < courseItemList.size) {
                    if (courseItemList[i + 1].isExpClass != 1) {
                        firstNormalCourseId = courseItemList[i + 1].courseId
                        hasAllExpClassFinished = true
                        break
                    }
                }
            }
        }
        LoganUtils.instance.logDebug("LoveReadHomeMergeMapAdapter", "firstNormalClassId:" + firstNormalCourseId + " hasAllExpClassFinished:" + hasAllExpClassFinished)
    }








    fun setListener(listener: ItemActionListener) {
        this.listener = listener
    }

    /**
     * Any status other than 1 leaves buy icons decided by the course flags. A full redraw makes
     * every course row recompute its buy and lock icons.
     */
    fun setBuyStatus(status: Int) {
        LoganUtils.instance.logDebug("LoveReadHomeMergeMapAdapter" , "isbuy = $status")
        this.buyStatus = status

        notifyDataSetChanged()
    }

    /**
     * The holders keep no fields. Binding reaches the views through the synthetic accessors on
     * itemView.
     */
    class WeekViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    }

    class PreLevelViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    }

    class PostLevelViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    }

    class CourseViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    }

    //  当前课程按钮第几周
    private fun locateWeekPosition(position: Int):IntArray{
        // Turns a flat position into [week index, course index within that week]. It removes one
        // row per week header and one for the pre card when not on the first level. Example on the
        // first level with weeks of 3 and 2 courses: position 5 becomes 4 after week 0's header,
        // fails 3 >= 4, drops to 1, becomes 0 after week 1's header, and returns (1, 0).
        var week = 0
        var courseCount = position
        for (i in 0 until weekInfoList.size) {
            val weekInfo = weekInfoList[i]
            // Removes the header row of the week being checked.
            courseCount--
            if (weekInfo.courseInfoList.size >= courseCount) {
                //第几周
                var weekPosition = week
                //第几节课
                if(!isFirstLevel){
                    // Removes the pre card row at the top. With a pre card, position 3 becomes 2,
                    // passes 3 >= 2, drops to 1, and returns (0, 1).
                    courseCount--
                }
                LoganUtils.instance.logDebug("LoveReadHomeMergeMapAdapter", "weekPosition : $weekPosition  $courseCount")
                return intArrayOf(weekPosition, courseCount)
            } else {
                LoganUtils.instance.logDebug("LoveReadHomeMergeMapAdapter", "不是这周 : $week  $courseCount")
            }
            //第几节课初始值
            courseCount -= weekInfo.courseInfoList.size
            //第几周的初始值
            week++
        }
        // Reached only when the position lies past every week. It returns the week count and what
        // is left of the count.
        return intArrayOf(week, courseCount)
    }



    /**
     * Every holder type reads its own CourseInfo from courseItemList, including the marker rows.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val courseInfo = courseItemList[position]
        if (holder is WeekViewHolder) {
            // The first row is 126dp wide and every other header is 106dp. Position 0 is a header
            // only when there is no pre card.
            val rootView = holder.itemView.rootView
            val params = rootView.layoutParams as RecyclerView.LayoutParams
            if (position == 0 ) {
                params.width = AutoSizeUtils.dp2px(mContext , 126f )
            } else {
                params.width = AutoSizeUtils.dp2px(mContext , 106f)
            }
            rootView.layoutParams = params
            // Open weeks use the unlocked background and orange text. Closed weeks use the locked
            // background and grey text.
            if (courseInfo.isOpen == 1) {

                holder.itemView.homeWeekBgView.setImageResource(R.drawable.love_read_home_week_unlock_bg)
                holder.itemView.homeWeekTextView.setTextColor(ContextCompat.getColor(holder.itemView.context , R.color.color_E8984A))
            } else {
                holder.itemView.homeWeekBgView.setImageResource(R.drawable.love_read_home_week_lock_bg)
                holder.itemView.homeWeekTextView.setTextColor(ContextCompat.getColor(holder.itemView.context , R.color.color_999999))
            }
            holder.itemView.homeWeekTextView.text = courseInfo.courseName

        } else if (holder is PreLevelViewHolder) {


            // The old listener is removed first because holders are recycled. The new one captures
            // this bind's position and courseInfo. Both cards send WEEK_ORDER plus their marker
            // courseId (-2 or -3), so the receiver can tell the direction.
            holder.itemView.homeLevelBgViewPre.setOnClickListener(null)
            holder.itemView.homeLevelBgViewPre.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {

                    LoganUtils.instance.logDebug("LoveReadHomeMergeMapAdapter" , "级别点击position:$position")
                    listener?.onItemAction(v, WEEK_ORDER, courseInfo.courseId, courseInfo)

                }

            })

        } else if (holder is PostLevelViewHolder) {


            holder.itemView.homeLevelBgViewPost.setOnClickListener(null)
            holder.itemView.homeLevelBgViewPost.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {

                    LoganUtils.instance.logDebug("LoveReadHomeMergeMapAdapter" , "级别点击position:$position")
                    listener?.onItemAction(v, WEEK_ORDER, courseInfo.courseId, courseInfo)
                }

            })

        } else if (holder is CourseViewHolder) {
            holder.itemView.homeCourseImageView.setOnClickListener(null)
            // locateWeekPosition builds a two-element array in both of its returns. The week index
            // and course index become the second and third action arguments.
            holder.itemView.homeCourseImageView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    LoganUtils.instance.logDebug("LoveReadHomeMergeMapAdapter" , "课程点击position:$position")
                    val locationPair: IntArray = locateWeekPosition(position)
                    if (locationPair.size > 1) {
                        listener?.onItemAction(v, locationPair[0], locationPair[1], courseInfo)
                    } else {
                        listener?.onItemAction(v, -1, -1, courseInfo)
                    }
                }

            })
            // The buy icon shows only for a closed, non-trial course (isExpClass 0) while
            // buyStatus is not 1, and not for the first normal course after finished trials. Since
            // && binds tighter than ||, the last two checks act as one pair.
            var showBuy =
                    !(courseInfo.isOpen == 1 || buyStatus == 1 || courseInfo.isExpClass != 0 || courseInfo.courseId == firstNormalCourseId && hasAllExpClassFinished)
            LoganUtils.instance.logDebug("LoveReadHomeMergeMapAdapter", "course:" + courseInfo.courseId + " show:" + showBuy)
            if (showBuy) {
                holder.itemView.buyImageView.visibility = View.VISIBLE
            } else {
                holder.itemView.buyImageView.visibility = View.GONE
            }
            // With no cover, the Glide request is cleared and the drawable set to null so a
            // recycled holder does not keep the previous image.
            if (courseInfo.courseCover.isNotEmpty()) {
                val requestBuilder = Glide.with(mContext).load(courseInfo.courseCover)
                requestBuilder.into(holder.itemView.coverImageView)
            } else {
                Glide.with(mContext).clear(holder.itemView.coverImageView)
                holder.itemView.coverImageView.setImageDrawable(null)
            }
            // post runs after layout, when lineCount is known. It overrides the synchronous margin
            // set below, giving 12dp for several lines and 20dp for one.
            holder.itemView.post {
                if(holder.itemView.titleText.lineCount > 1){
                    val params = holder.itemView.titleText.layoutParams as ConstraintLayout.LayoutParams
                    params.topMargin = AutoSizeUtils.dp2px(mContext,12f)

                    holder.itemView.titleText.layoutParams = params
                }else{
                    val params = holder.itemView.titleText.layoutParams as ConstraintLayout.LayoutParams
                    params.topMargin = AutoSizeUtils.dp2px(mContext,20f)
                    holder.itemView.titleText.layoutParams = params
                }
            }

            //换行显示
            if(courseInfo.courseName.length > 10){

                // Names longer than 10 characters are split after the tenth, so a 13-character
                // name shows as 10 characters, then a newline, then 3. Names of exactly 10
                // characters stay on one line with a 20dp margin.
                val params = holder.itemView.titleText.layoutParams as ConstraintLayout.LayoutParams
                params.topMargin = AutoSizeUtils.dp2px(mContext,12f)
                holder.itemView.titleText.layoutParams = params

                val name = courseInfo.courseName
                holder.itemView.titleText.text = name.substring(0,10)+"\n"+name.substring(10,name.length)
            }else{
                val params = holder.itemView.titleText.layoutParams as ConstraintLayout.LayoutParams
                params.topMargin = AutoSizeUtils.dp2px(mContext,20f)
                holder.itemView.titleText.layoutParams = params

                holder.itemView.titleText.text = courseInfo.courseName
            }

            if (courseInfo.isExpClass == 1) {
                holder.itemView.homeCourseExperienceLabel.visibility = View.VISIBLE
            } else {
                holder.itemView.homeCourseExperienceLabel.visibility = View.GONE
            }
            if (courseInfo.learnProgress == 100) {
                holder.itemView.finishedText.visibility = View.VISIBLE
            } else {
                holder.itemView.finishedText.visibility = View.GONE
            }
            // The lock icon shows only when the course is closed and the buy icon is hidden, so
            // the two never appear together.
            if (courseInfo.isOpen == 1) {
                holder.itemView.lockImageView.visibility = View.GONE
            } else if (showBuy) {
                holder.itemView.lockImageView.visibility = View.GONE
            } else {
                holder.itemView.lockImageView.visibility = View.VISIBLE
            }

            holder.itemView.homeCourseTypeText.text = courseInfo.courseTypeName
            LoganUtils.instance.logDebug("LoveReadHomeMergeMapAdapter" , "courseInfo.courseType:${courseInfo.courseType}")
            // Types 7 to 11 each get their own icon and text color. Any other value uses the
            // default icon and orange text.
            when (courseInfo.courseType) {
                7 -> {//国学拓展
                    holder.itemView.homeCourseTypeImageView.setImageResource(R.drawable.love_read_home_course_item_guo_xue_tuo_zhan)
                    holder.itemView.homeCourseTypeText.setTextColor(ContextCompat.getColor(mContext , R.color.color_F88468))
                }
                8 -> {//趣味表达
                    holder.itemView.homeCourseTypeImageView.setImageResource(R.drawable.love_read_home_course_item_qu_wei_biao_da)
                    holder.itemView.homeCourseTypeText.setTextColor(ContextCompat.getColor(mContext , R.color.color_C191FF))
                }
                9 -> {//绘本精读
                    holder.itemView.homeCourseTypeImageView.setImageResource(R.drawable.love_read_home_course_item_hui_ben_jing_du)
                    holder.itemView.homeCourseTypeText.setTextColor(ContextCompat.getColor(mContext , R.color.color_86C430))
                }
                10 -> {//悦耳童谣
                    holder.itemView.homeCourseTypeImageView.setImageResource(R.drawable.love_read_home_course_item_yue_er_tong_yao)
                    holder.itemView.homeCourseTypeText.setTextColor(ContextCompat.getColor(mContext , R.color.color_B37EF9))
                }
                11 -> {//三字经
                    holder.itemView.homeCourseTypeImageView.setImageResource(R.drawable.love_read_home_course_item_san_zi_jing)
                    holder.itemView.homeCourseTypeText.setTextColor(ContextCompat.getColor(mContext , R.color.color_60C2FB))
                }
                else -> {
                    holder.itemView.homeCourseTypeImageView.setImageResource(R.drawable.love_read_home_course_item_mo_ren_icon)
                    holder.itemView.homeCourseTypeText.setTextColor(ContextCompat.getColor(mContext , R.color.color_FFA236))
                }
            }


        } else {
            // Any other holder type is only logged.
            LoganUtils.instance.logDebug("LoveReadHomeMergeMapAdapter", "holder:$holder")

        }
    }


    /**
     * The count includes week headers and level cards as well as courses.
     */
    override fun getItemCount(): Int {
        return courseItemList.size
    }





    /*
                        找出当前要学习课程的position
                    */
    fun findCurrentLearnCoursePosition(courseId: Int): Int {
        // Returns the first flat index whose courseId matches, or -1 if there is none. The ids -1,
        // -2 and -3 match header and card rows.
        LoganUtils.instance.logDebug("LoveReadHomeMergeMapAdapter", "findCurrentLearnCoursePosition current course id $courseId")

        for ( i  in 0 until courseItemList.size) {
            val c = courseItemList[i]
            if (c.courseId == courseId) {
                LoganUtils.instance.logDebug("LoveReadHomeMergeMapAdapter", "find current $i")
                return i
            }
        }
        return -1

    }

    /**
     * Searches weekInfoList, not the flat list. It returns the first (week index, index within
     * week) with a matching courseId, so headers and cards are never counted.
     */
    fun findCoursePosition(courseId: Int):Pair<Int, Int> {
        LoganUtils.instance.logDebug("LoveReadHomeMergeMapAdapter", "current course id $courseId")
        for ( i  in 0 until weekInfoList.size) {
            val weekInfo = weekInfoList[i]
            for (j in 0 until  weekInfo.courseInfoList.size) {
                val c = weekInfo.courseInfoList[j]
                if (c.courseId == courseId) {
                    LoganUtils.instance.logDebug("LoveReadHomeMergeMapAdapter", "find current $i : $j")
                    return Pair(i, j)
                }
            }
        }
        return Pair(-1, -1)
    }



}
