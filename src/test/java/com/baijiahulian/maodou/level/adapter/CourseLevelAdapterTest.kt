/*
 * Checks CourseLevelAdapter inside a plain activity. It shows two levels with the first selected,
 * then clicks the second item's background image. The listener must be called exactly once, the
 * selection must move to that level, and both names must take their new colours.
 */
package com.baijiahulian.maodou.level.adapter

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.maodou.data.vo.CourseLevel
import com.ixtavan.ei.common.config.AppConfig
import com.valdenix.maodou.poetry.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CourseLevelAdapterTest {

    @Test
    fun clickedLevelBecomesTheOnlySelectedOneAndTakesTheSelectedStyle() {
        AppConfig.init(RuntimeEnvironment.getApplication(), "test-app")
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val adapter = CourseLevelAdapter(activity)
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); this.adapter = adapter }
        // The list needs a parent and an explicit 1000x3000 layout before child views exist.
        // Measuring and laying out again after the click rebinds the items, so their new text
        // colours can be read.
        activity.setContentView(FrameLayout(activity).apply { addView(list, 1000, 3000) })
        val levels = listOf(CourseLevel(1, "启蒙", selected = true), CourseLevel(2, "进阶"))
        adapter.updateLevels(levels)
        val clicked = mutableListOf<Pair<Int, Boolean>>()
        adapter.setOnItemClickListener(object : CourseLevelAdapter.OnItemClickListener {
            override fun onItemClick(data: CourseLevel, position: Int, itemView: View) {
                clicked += data.courseLevel to data.selected
            }
        })
        list.measure(1000, 3000); list.layout(0, 0, 1000, 3000)

        list.getChildAt(1).findViewById<ImageView>(R.id.levelBgImg).performClick()
        list.measure(1000, 3000); list.layout(0, 0, 1000, 3000)

        // The listener saw level 2 with selected still false, so it is called before the flags
        // change. Afterwards the same CourseLevel objects passed to updateLevels carry the new
        // flags.
        assertEquals(listOf(2 to false), clicked)
        assertEquals(listOf(false, true), levels.map { it.selected })
        // Children 0 and 1 are the two levels; the expected values are the unselected and the
        // selected name colour, in that order.
        val colors = (0..1).map { list.getChildAt(it).findViewById<TextView>(R.id.levelName).currentTextColor }
        assertEquals(listOf(0xFF13898C.toInt(), 0xFFF02924.toInt()), colors)
    }
}
