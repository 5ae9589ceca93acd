/*
 * Drives LoadMoreController on a RecyclerView filled by HeaderFooterAdapter. The footer is made by
 * StatusBinder, whose four children show which status is displayed. With autoLoad on, each
 * loadMoreComplete leads to one onLoadMore call once the main looper runs, and the status returns
 * to Loading. After loadMoreEnd, no more calls come and the footer shows only its end view. Idling
 * the main looper between steps runs the posted layout and listener calls.
 */
package com.valravia.xzkit.widgets.listview.loadmore

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valravia.xzkit.widgets.listview.Cell
import com.valravia.xzkit.widgets.listview.HeaderFooterAdapter
import com.valravia.xzkit.widgets.listview.ItemViewHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoadMoreControllerTest {

    /**
     * Binds each string into the platform's one-line list item. The payload form does nothing
     * here.
     */
    private class TitleCell : Cell<String> {
        private lateinit var text: TextView
        override fun getLayoutId() = android.R.layout.simple_list_item_1
        override fun onViewCreated(view: View) {
            text = view as TextView
        }
        override fun bindItem(item: String, position: Int) {
            text.text = item
        }
        override fun bindItemWithPayload(item: String, position: Int, payload: Int) {}
    }

    // one TextView per status, in the order Loading, Complete, Fail, End
    private class StatusBinder : LoadMoreBinder() {
        /**
         * The children are created in status order, so index i is the view for one status.
         */
        override fun createView(parent: ViewGroup): View = LinearLayout(parent.context).apply {
            repeat(4) { addView(TextView(parent.context).apply { text = "status $it" }) }
        }
        private fun <T> child(holder: ItemViewHolder<T>, i: Int) = (holder.itemView as ViewGroup).getChildAt(i)
        override fun <T> getLoadingView(holder: ItemViewHolder<T>) = child(holder, 0)
        override fun <T> getCompleteView(holder: ItemViewHolder<T>) = child(holder, 1)
        override fun <T> getFailView(holder: ItemViewHolder<T>) = child(holder, 2)
        override fun <T> getEndView(holder: ItemViewHolder<T>) = child(holder, 3)
    }

    @Test
    fun lastRowAsksForMoreUntilEnd() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        activity.setContentView(list)
        val adapter = HeaderFooterAdapter(createCell = { TitleCell() }, items = listOf("春晓", "静夜思"))
        list.adapter = adapter
        var asked = 0
        val controller = LoadMoreController<String>().apply { autoLoad = true }
        controller.setup(adapter, StatusBinder(), object : OnLoadMoreListener {
            override fun onLoadMore() {
                asked++
            }
        })
        val looper = shadowOf(Looper.getMainLooper())

        // The first complete with two items leads to one onLoadMore call after idling, and it
        // leaves the status at Loading.
        controller.loadMoreComplete()
        looper.idle()
        assertEquals(1, asked)
        assertEquals(XZLoadMoreStatus.Loading, controller.status)

        // A third item and another complete give a second call, so each complete can lead to one
        // more request.
        adapter.setItems(listOf("春晓", "静夜思", "登鹳雀楼"))
        controller.loadMoreComplete()
        looper.idle()
        assertEquals(2, asked)

        // After loadMoreEnd the count stays at 2: no further request is made.
        controller.loadMoreEnd()
        looper.idle()
        assertEquals(2, asked)
        // The footer is the last laid-out child. Only its child at index 3, the end view, is
        // visible.
        val lastRow = list.getChildAt(list.childCount - 1) as ViewGroup
        assertEquals(listOf(View.GONE, View.GONE, View.GONE, View.VISIBLE), (0..3).map { lastRow.getChildAt(it).visibility })
    }
}
