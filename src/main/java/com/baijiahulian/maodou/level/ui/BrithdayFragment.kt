package com.baijiahulian.maodou.level.ui

import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.a.a.d.e
import com.ixtavan.ei.Analytics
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
  private var birthday: Date? = null
  private var nikename = ""

  private var pickerView: com.a.a.f.b? = null

  companion object {
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    // Inflated with a null parent, so the root's layout params from the XML are not applied.
    return inflater.inflate(R.layout.fragment_brithday, null)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Arguments are read first because the picker preselects the birthday and the nickname field
    // is filled from them.
    readArguments()
    setupPicker(view)
    setupListeners()
    Analytics.track("read_browse_fill_information_page")
  }

  override fun onDestroyView() {
    super.onDestroyView()
    pickerView?.e()
    LoganUtils.getInstance().logDebug("BrithdayFragment", "brithdayfragment onDestroyView")
  }

  override fun onDestroy() {
    super.onDestroy()
    LoganUtils.getInstance().logDebug("BrithdayFragment", "brithdayfragment onDestroy")
  }

  private fun readArguments() {
    // A "brithday" argument must be a Date, or the cast throws.
    arguments?.getSerializable("brithday")?.let {
      birthday = it as Date
    }
    nikename = arguments?.getString("nikename") ?: ""
  }

  private fun setupPicker(view: View) {
    val startDate = Calendar.getInstance()
    // Calendar months start at 0, so this is 1 January 2000; the end date is the current moment.
    startDate.set(2000, 0, 1);
    //结束时间
    val endDate = Calendar.getInstance()

    val selectedDate = Calendar.getInstance()
    // Without a birthday argument, today is preselected.
    birthday?.let { selectedDate.time = it }
    pickerView = com.a.a.b.a(requireContext(), object : e {
      override fun a(date: Date, v: View?) {//选中事件回调
        LoganUtils.getInstance().logDebug("BrithdayFragment", "DATE : -> ${date}")
        // The name is read from the field when the callback runs, so edits made after the fragment
        // opened are sent.
        var nikename = requireView().findViewById<FontEditText>(R.id.nikeNameEditView).text.toString()

        // An empty name is replaced by the hint string before the event is posted.
        if (nikename.length == 0) {
          nikename = resources.getString(R.string.nikenamehint)
        }
        EventBus.getDefault().post(LevelNextEvent(1, nikename, date))
      }
    })
      /*年月日时分秒 的显示与否*/
      .a(booleanArrayOf(true, true, false, false, false, false))
      .b("Cancel")
      .a("Sure")
      .a(1.5f)
      .h(3)
      .g(20)
      .f(20)
      .c("Title")//标题
      .c(false)
      .b(true)
      .e(Color.BLACK)
      .a(Color.BLUE)
      .b(Color.BLUE)
      .d(0)
      .c(0)
      .a(startDate, endDate)//起始终止年月日设定
      .a(selectedDate)//默认选中项
      .j(0xFF0070DB.toInt())
      .k(0xFF5695EA.toInt())
      .a("年", "月", "日", "时", "分", "秒")//单位
      .d(false)
      .a(false)
      .a(WheelView.DividerType.WRAP)//分割线类型
      .i(requireContext().getColor(R.color.transparent))
      .a(requireView().findViewById<FrameLayout>(R.id.wheelView))
      .a()
    val content = pickerView?.i()
    val topbarRoot: View? = content?.findViewById(R.id.rv_topbar)
    topbarRoot?.visibility = View.GONE
    pickerView?.c()
    requireView().findViewById<FontEditText>(R.id.nikeNameEditView).setText(nikename)
  }

  private fun setupListeners() {
    setOnClickListenerWithEffect(requireView().findViewById<View>(R.id.nextBtnLayout)) {
      val nikename = requireView().findViewById<FontEditText>(R.id.nikeNameEditView).text
      // An empty nickname stops here with a toast, so the picker call below only runs once a name
      // is entered.
      if (nikename.isEmpty()) {
        showToast(R.string.nickname_empty_tip)
        return@setOnClickListenerWithEffect
      }
      pickerView?.k()
    }

    requireView().findViewById<FontEditText>(R.id.nikeNameEditView).setOnKeyListener(object : View.OnKeyListener {

      override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        LoganUtils.getInstance().logDebug("BrithdayFragment", "keyCode:${keyCode}")
        // Returning true consumes this key so the field does not handle it; all other keys pass
        // through.
        if (keyCode == 66) {
          KeyboardUtils.hideSoftInput(requireView().findViewById<FontEditText>(R.id.nikeNameEditView), requireContext())
          return true
        }
        return false
      }
    })
  }
}
