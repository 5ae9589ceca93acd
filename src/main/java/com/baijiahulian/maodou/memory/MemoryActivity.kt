package com.baijiahulian.maodou.memory

import android.os.Bundle
import android.webkit.WebView
import com.ixtavan.ei.b.SessionConstants
import com.ixtavan.ei.b.SessionInfo
import com.ixtavan.ei.b.SessionType
import com.ixtavan.ei.common.base.BaseActivity
import com.baijiahulian.maodou.course.data.CourseBaseInfo
import com.baijiahulian.maodou.course.question.action.ReviewClassAction
import com.baijiahulian.maodou.course.review_class.CardBean
import com.baijiahulian.maodou.course.v3.CourseResourceManager
import com.baijiahulian.maodou.course.v3.Question
import com.baijiahulian.maodou.course.v3.Session
import com.baijiahulian.maodou.utils.FileUtils2
import com.valdenix.maodou.poetry.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

/**
 * The memory box challenge that the RN memory page opens (MemoryDelegate.startChallenge) once the
 * courses' memory zips are downloaded: the memory game, the GameCenter page the app unzips for its
 * web games, driven by ReviewClassAction with the courses read from those zips and their cards.
 * When the game ends it tells the RN page (SessionType 3 → "memoryFinishEvent") and closes.
 */
class MemoryActivity : BaseActivity() {

    private val action = ReviewClassAction(false, null)

    override fun getLayoutId(): Int = R.layout.activity_memory

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        // MemoryDelegate loaded each downloaded course into CourseResourceManager before the challenge
        val courses = intent.getParcelableArrayListExtra<CourseBaseInfo>("course_data").orEmpty()
        action.addDataForCocos(courses.mapNotNullTo(arrayListOf()) { CourseResourceManager.getResource(it.name)?.courseModel },
            intent.getParcelableArrayListExtra<CardBean>("course_map") ?: arrayListOf())
        val page = File(filesDir, "GameCenter").absolutePath + File.separator
        action.loadPictureBookV3(findViewById<WebView>(R.id.memoryWebView), "file://$page", FileUtils2.readTextFile(page + "index.html"), Session(), Question(), false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onExitGame(event: SessionInfo) = endGame()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFinishGame(event: SessionConstants) = endGame()

    private fun endGame() {
        EventBus.getDefault().post(SessionType(3))
        finish()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        action.onDestroy()
        super.onDestroy()
    }
}
