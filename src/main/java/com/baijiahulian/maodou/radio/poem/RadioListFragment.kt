/*
 * Shows the radio list in a RecyclerView and reports taps through EventBus. The fragment observes
 * radioItems on the activity-scoped RadioPoemViewModel. Each non-null emission replaces poemList
 * and is handed to the adapter. Tapping a row wraps its RadioItemInfo in a RadioItemHolder and
 * posts it on the default EventBus, so any subscriber there can react to the choice.
 */
package com.baijiahulian.maodou.radio.poem

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.radio.model.RadioItemInfo
import com.baijiahulian.maodou.radio.viewmodel.RadioPoemViewModel
import com.valdenix.maodou.poetry.PoetryResources
import com.valdenix.maodou.poetry.R
import org.greenrobot.eventbus.EventBus

/**
 * 古诗列表
 */

class RadioListFragment : Fragment() {
    companion object {
    }

    private var adapter: RadioListAdapter? = null

    /**
     * Scoped to the host activity, so the activity and sibling fragments share one instance, and
     * its data outlives this fragment's view.
     */
    private val viewModel: RadioPoemViewModel by activityViewModels()

    private var poemList: List<RadioItemInfo> = listOf()

    private val observer = PoemListObserver()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LoganUtils.logDebug("RadioListFragment", "onCreate")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_radio_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound to the view lifecycle, so the observation ends with the view. LiveData delivers
        // only once the lifecycle has started, which happens after the adapter below is built.
        viewModel.radioItems.observe(viewLifecycleOwner, observer)

        val recyclerView = requireView().findViewById<RecyclerView>(PoetryResources.ViewIds.radioListRecyclerview)
        recyclerView.layoutManager = LinearLayoutManager(view.context)
        adapter = RadioListAdapter(requireContext())
        adapter?.setOnItemClickListener(ItemClickListener())
        recyclerView.adapter = adapter

        val pauseBtn = requireView().findViewById<AppCompatImageView>(PoetryResources.ViewIds.radioListBtn)
        pauseBtn.setOnClickListenerWithEffect {
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    private inner class PoemListObserver : Observer<List<RadioItemInfo>> {
        override fun onChanged(list: List<RadioItemInfo>?) {
            updateList(list)
        }

        private fun updateList(list: List<RadioItemInfo>?) {
            LoganUtils.logDebug("RadioListFragment", "list data : $list")
            // A null emission is ignored, which leaves the previous list on screen.
            if (list != null) {
                poemList = list
                adapter?.setList(poemList)
            }
        }
    }

    /**
     * Nested rather than inner, so it holds no reference to the fragment. Posting the event is the
     * only effect a tap has here.
     */
    private class ItemClickListener : RadioListAdapter.OnItemClickListener {
        override fun onItemClick(position: Int, info: RadioItemInfo, view: View) {
            LoganUtils.logDebug("RadioListFragment", "click $position  info : $info")
            EventBus.getDefault().post(RadioItemHolder(info))
        }
    }
}
