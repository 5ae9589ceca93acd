/*
 * Collects a birth month and a nickname. The month picker is embedded in the layout's wheelView
 * container instead of being shown as a dialog, and is preset from a Date passed in the arguments.
 * Tapping next requires a non-empty nickname and then asks the picker for its date. onTimeSelect
 * receives that date and posts a LevelNextEvent with the nickname and date on EventBus; an
 * EventBus subscriber, not this fragment, moves the flow on.
 */
package com.baijiahulian.maodou.level.ui

import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.ixtavan.ei.AnalyticsTracker
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.utils.KeyboardUtils
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.common.utils.showToast
import com.baijiahulian.maodou.ui.widgets.FontEditText
import com.contrarywind.view.WheelView
import com.valdenix.maodou.poetry.R
import org.greenrobot.eventbus.EventBus
import java.util.Calendar
import java.util.Date

class BrithdayFragment : Fragment() {
  /**
   * Preselected date taken from the "brithday" argument; when it is null, the picker starts on
   * today.
   */
  private var birthday: Date? = null
  private var nikename = ""

  /**
   * Kept so that the next button can pull the selection and onDestroyView can dismiss the picker.
   */
  private var pickerView: TimePickerView? = null

  companion object {
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_brithday, null)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Arguments must be read first, because setupPicker uses both birthday and nikename.
    readArguments()
    setupPicker(view)
    setupListeners()
    AnalyticsTracker.trackEvent("read_browse_fill_information_page", "")
  }

  override fun onDestroyView() {
    super.onDestroyView()
    pickerView?.dismiss()
    LoganUtils.logDebug("BrithdayFragment", "brithdayfragment onDestroyView")
  }

  override fun onDestroy() {
    super.onDestroy()
    LoganUtils.logDebug("BrithdayFragment", "brithdayfragment onDestroy")
  }

  private fun readArguments() {
    arguments?.getSerializable("brithday")?.let {
      birthday = it as Date
    }
    nikename = arguments?.getString("nikename") ?: ""
  }

  private fun setupPicker(view: View) {
    val startDate = Calendar.getInstance()
    // The earliest selectable date is January 2000, since Calendar months start at 0. The end is
    // the current date, so future months cannot be picked.
    startDate.set(2000, 0, 1);
    //结束时间
    val endDate = Calendar.getInstance()

    val selectedDate = Calendar.getInstance()
    birthday?.let { selectedDate.time = it }
    pickerView = TimePickerBuilder(requireContext(), object : OnTimeSelectListener {
      override fun onTimeSelect(date: Date, v: View?) {//选中事件回调
        LoganUtils.logDebug("BrithdayFragment", "DATE : -> ${date}")
        // The field is read again at selection time, so edits made on this screen are what gets
        // posted. An empty field falls back to the hint string.
        var nikename = requireView().findViewById<FontEditText>(R.id.nikeNameEditView).text.toString()

        if (nikename.length == 0) {
          nikename = resources.getString(R.string.nikenamehint)
        }
        EventBus.getDefault().post(LevelNextEvent(1, nikename, date))
      }
    })
      /*年月日时分秒 的显示与否*/
      .setType(booleanArrayOf(true, true, false, false, false, false))
      .setCancelText("Cancel")
      .setSubmitText("Sure")
      .setLineSpacingMultiplier(1.5f)
      .setItemVisibleCount(3)
      .setContentTextSize(20)
      .setTitleSize(20)
      .setTitleText("Title")//标题
      .setOutSideCancelable(false)
      .isCyclic(true)
      .setTitleColor(Color.BLACK)
      .setSubmitColor(Color.BLUE)
      .setCancelColor(Color.BLUE)
      .setTitleBgColor(0)
      .setBgColor(0)
      .setRangDate(startDate, endDate)//起始终止年月日设定
      .setDate(selectedDate)//默认选中项
      .setTextColorCenter(0xFF0070DB.toInt())
      .setTextColorOut(0xFF5695EA.toInt())
      .setLabel("年", "月", "日", "时", "分", "秒")//单位
      .isCenterLabel(false)
      .isDialog(false)
      .setDividerType(WheelView.DividerType.WRAP)//分割线类型
      .setDividerColor(requireContext().getColor(R.color.transparent))
      .setDecorView(requireView().findViewById<FrameLayout>(R.id.wheelView))
      .build()
    // The picker's own top bar with Cancel and Sure is hidden, so confirmation comes from the next
    // button instead.
    val content = pickerView?.getDialogContainerLayout()
    val topbarRoot: View? = content?.findViewById(R.id.rv_topbar)
    topbarRoot?.visibility = View.GONE
    pickerView?.show()
    // Prefills the nickname field from the arguments.
    requireView().findViewById<FontEditText>(R.id.nikeNameEditView).setText(nikename)
  }

  private fun setupListeners() {
    requireView().findViewById<View>(R.id.nextBtnLayout).setOnClickListenerWithEffect {
      val nikename = requireView().findViewById<FontEditText>(R.id.nikeNameEditView).text
      // Shows a toast and stops when the nickname is empty, before the picker is asked for its
      // date.
      if (nikename.isEmpty()) {
        showToast(R.string.nickname_empty_tip)
        return@setOnClickListenerWithEffect
      }
      // returnData makes the picker report its current selection through onTimeSelect, which posts
      // the event.
      pickerView?.returnData()
    }

    requireView().findViewById<FontEditText>(R.id.nikeNameEditView).setOnKeyListener(object : View.OnKeyListener {

      override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        LoganUtils.logDebug("BrithdayFragment", "keyCode:${keyCode}")
        // 66 is Android's Enter key code. Enter hides the keyboard, and returning true consumes
        // the key so the field gets no newline.
        if (keyCode == 66) {
          KeyboardUtils.hideKeyboard(requireActivity(), requireView().findViewById<FontEditText>(R.id.nikeNameEditView))
          return true
        }
        return false
      }
    })
  }
}
