/*
 * Shows a horizontal list of levels for a baby, preselects one from the baby's age in months, and
 * reports choices over EventBus. onViewCreated runs parseArguments, setupRecyclerView and
 * initListeners in that order. parseArguments reads the items, threshold, nickname and birthday
 * and creates the adapter; setupRecyclerView attaches that adapter and hands it the items;
 * initListeners then registers on the same adapter. selectedLevelId is the shared state:
 * preselection sets it, item clicks overwrite it, and both LevelClickEvent and LevelNextEvent
 * carry it. The lifecycle overrides log or forward to VdsAgent.
 */
package com.baijiahulian.maodou.level.ui

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.AnalyticsTracker
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.level.adapter.LevelAdapter
import com.baijiahulian.maodou.ui.widgets.FontTextView
import com.valdenix.maodou.poetry.PoetryResources
import com.valdenix.maodou.poetry.R
import com.growingio.android.sdk.autoburry.VdsAgent
import java.util.Calendar
import java.util.Date
import me.jessyan.autosize.utils.AutoSizeUtils
import org.greenrobot.eventbus.EventBus

class SelectLevelFragment : Fragment() {
    private var levelItems = mutableListOf<LevelItem>()
    private var diffMonth = 6*10//宝宝年龄与等级的分界线
    private var nickname = ""
    private var birthday: Date = Date()
    private var babyAge:Int = 0;//根据出生日期计算的宝宝年龄
    /**
     * Level id carried by both posted events; it stays 0 when nothing was preselected and no item
     * was clicked.
     */
    private var selectedLevelId = 0
    /**
     * Created in parseArguments, attached in setupRecyclerView and set back to null in onDestroy.
     */
    private var adapter: LevelAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_level, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: parseArguments creates the adapter that setupRecyclerView attaches and
        // initListeners registers on, so running them in another order leaves adapter null and
        // their ?. calls do nothing.
        parseArguments()
        setupRecyclerView()
        initListeners()
        AnalyticsTracker.trackEvent("browse_chose_baby_level", "")
    }


    private fun initListeners() {

        view?.findViewById<View>(PoetryResources.ViewIds.nextBtnLayout)?.setOnClickListenerWithEffect {
            // Sends whatever selectedLevelId holds at the moment of the press, together with the
            // fixed index 2.
            EventBus.getDefault().post(LevelNextEvent(2, nickname, birthday, selectedLevelId))
            AnalyticsTracker.trackEvent("start_poem_journey", "")
        }

        adapter?.apply {
            setOnItemClickListener(object:LevelAdapter.OnItemClickListener{
                override fun onItemClick(levelItem: LevelItem, position: Int, view: View) {
                    // Records the clicked level so that a later next-button press sends it as
                    // well.
                    selectedLevelId = levelItem.levelId
                    EventBus.getDefault().post(LevelClickEvent(nickname, birthday, selectedLevelId))
                }
            })
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        LoganUtils.logDebug(
            "SELECTLEVELFRAGMENT",
            "selectLevelFragment onDestroyView"
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        LoganUtils.logDebug(
            "SELECTLEVELFRAGMENT",
            "selectLevelFragment onDestroy"
        )
        adapter = null
    }

    private fun parseArguments() {
        arguments?.getSerializable("level_items")?.run {
            levelItems = this as MutableList<LevelItem>
            LoganUtils.logDebug("SELECTLEVELFRAGMENT", "LEVEL Item : $levelItems")
        }
        // The 60 fallback applies only when arguments is null; Bundle.getInt returns 0 for a
        // missing key.
        diffMonth = arguments?.getInt("level_diff_month") ?: 60
        LoganUtils.logDebug("SELECTLEVELFRAGMENT", "LEVEL diffMonth : $diffMonth")
        nickname = arguments?.getString("nikename") ?: ""
        // Without a birthday argument nothing is preselected, and birthday keeps the time the
        // fragment was created.
        arguments?.getSerializable("brithday")?.run {
            LoganUtils.logDebug("SELECTLEVELFRAGMENT", "LEVEL age : $this")
            val now = Calendar.getInstance()
            val year = now[Calendar.YEAR]
            val month = now[Calendar.MONTH]
            birthday = this as Date
            // Whole months between birthday and now, ignoring the day. Date.year counts from 1900
            // and both months are zero-based, so a birthday 5 years and 2 months back gives 5*12+2
            // = 62.
            babyAge = (year - 1900 - birthday.year) * 12 + (month - birthday.month)
            LoganUtils.logDebug("SELECTLEVELFRAGMENT", "LEVEL babyAge : $babyAge")
                // With fewer than two items nothing is preselected. Otherwise an age of 62 months
                // against diffMonth 60 selects the second item, and 59 selects the first.
                if (levelItems.size >= 2) {
                    if (babyAge >= diffMonth) {
                        selectedLevelId = levelItems[1].levelId
                        levelItems[1].selected = true
                    } else {
                        selectedLevelId = levelItems[0].levelId
                        levelItems[0].selected = true
                    }
                }
        }

        adapter = LevelAdapter(requireContext())

    }

    private fun setupRecyclerView() {
        val rootParent = view?.findViewById<ConstraintLayout>(PoetryResources.ViewIds.levelFragmentRootView)?.parent
        if (rootParent is ViewGroup) {
            // Lets child views draw beyond the bounds of the root's parent and grandparent.
            rootParent.clipChildren = false

            (rootParent.parent as? ViewGroup)
                ?.clipChildren = false
        }

        view?.findViewById<FontTextView>(PoetryResources.ViewIds.brithNextBtn)?.run {

            val params = this.layoutParams

            // Fixed size of 173 by 64 dp, converted to pixels by AutoSizeUtils.
            params.width = AutoSizeUtils.dp2px(requireContext(), 173f)

            params.height = AutoSizeUtils.dp2px(requireContext(), 64f)

            this.layoutParams = params

        }

        view?.findViewById<RecyclerView>(PoetryResources.ViewIds.levelRv)?.run {
            layoutManager = LinearLayoutManager(this@SelectLevelFragment.context).apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    child: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, child, parent, state)

                    // Adds 6dp on both sides of every item, so neighbouring items end up 12dp
                    // apart.
                    outRect.left = AutoSizeUtils.dp2px(requireActivity(), 6f)
                    outRect.right = AutoSizeUtils.dp2px(requireActivity(), 6f)

                }
            })
            adapter = this@SelectLevelFragment.adapter
        }
        // Passes the list whose selected flags were set during parsing.
        adapter?.setItems(levelItems)
        adapter?.notifyDataSetChanged()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Forwards the change to VdsAgent after the normal fragment handling; pause, resume and
        // the visibility hint follow the same pattern.
        VdsAgent.onFragmentHiddenChanged(this, hidden)
    }

    override fun onPause() {
        super.onPause()
        VdsAgent.onFragmentPause(this)
    }

    override fun onResume() {
        super.onResume()
        VdsAgent.onFragmentResume(this)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser)
    }

    companion object

}
