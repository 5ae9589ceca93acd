package com.baijiahulian.maodou.memory

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.ixtavan.ei.b.SessionType
import com.ixtavan.ei.common.base.BaseActivity
import com.baijiahulian.maodou.course.data.CourseBaseInfo
import com.baijiahulian.maodou.course.review_class.CardBean
import com.valdenix.maodou.poetry.R
import org.greenrobot.eventbus.EventBus

/**
 * The memory box challenge that the RN memory page opens (MemoryDelegate.loadCourses) once the
 * courses' memory zips are downloaded: it goes through the poem cards one by one, and when the
 * last is done tells the RN page (SessionType 3 → "memoryFinishEvent") and closes.
 */
class MemoryActivity : BaseActivity() {

    private var courses: List<CourseBaseInfo> = emptyList()
    private var cards: List<CardBean> = emptyList()
    private var index = 0

    override fun getLayoutId(): Int = R.layout.activity_memory

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        courses = intent.getParcelableArrayListExtra<CourseBaseInfo>("course_data") ?: emptyList()
        cards = intent.getParcelableArrayListExtra<CardBean>("course_map") ?: emptyList()
        findViewById<Button>(R.id.memory_next).setOnClickListener { showCard(index + 1) }
        showCard(0)
    }

    private fun showCard(position: Int) {
        if (position >= cards.size) {
            EventBus.getDefault().post(SessionType(3))
            finish()
            return
        }
        index = position
        findViewById<TextView>(R.id.memory_progress).text = "${position + 1}/${cards.size} ${courses.getOrNull(position)?.name ?: ""}"
        Glide.with(this).load(cards[position].poemCardUrl).into(findViewById<ImageView>(R.id.memory_card))
    }
}
