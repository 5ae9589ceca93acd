/*
 * A three-step sign-up wizard collects a child's nickname, birth year and month, and sex, then
 * sends them through SelectLevelViewModel.editUserInfo. showNickName, showBirthday and showThree
 * each repaint the numbered step indicators, set the progress line's width and show one of three
 * layouts. The user moves forward with each step's next button. onBackPressed moves back, choosing
 * the previous step from whichever layout is visible. The fields birthday, sex and timePicker live
 * for the whole activity, so going back and forward keeps earlier choices. On success the screen
 * routes onward, logs an analytics event and finishes.
 */
package com.baijiahulian.maodou.level.ui.new_register

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.AnalyticsTracker
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.MvvmActivity
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.config.ConfigCache
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.level.model.SelectLevelViewModel
import com.baijiahulian.maodou.utils.ViewModelFactory
import com.contrarywind.view.WheelView
import com.valdenix.maodou.poetry.R
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fill_baby_info_activity.*
import me.jessyan.autosize.utils.AutoSizeUtils
import java.util.Calendar
import java.util.Date
import java.util.HashMap

class FillBabyInfoActivity : MvvmActivity<SelectLevelViewModel>() {

    override fun getLayoutId(): Int {
        return R.layout.fill_baby_info_activity
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return ViewModelFactory.createLevelModel()
    }

    /**
     * Built only on the first visit to the birthday step. Later visits reuse it, so its range and
     * starting date are fixed from that first build.
     */
    private var timePicker: com.bigkoo.pickerview.view.TimePickerView? = null
    /**
     * Starts as the current moment and changes only through the picker callbacks. Submission reads
     * its year and month.
     */
    private var birthday: Date = Date()
    private val nickNameWatcher: TextWatcher = NickNameWatcher()
    /**
     * -1 means no choice yet. The buttons in showThree set 1 for boy and 2 for girl.
     */
    private var sex: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The wizard always opens on the nickname step.
        showNickName()
    }

    private fun showNickName() {
        oneText.setBackgroundResource(R.drawable.fill_baby_yellow_circle)
        twoText.setBackgroundResource(R.drawable.fill_baby_blue_circle)
        threeText.setBackgroundResource(R.drawable.fill_baby_blue_circle)
        oneText.setTextColor(ContextCompat.getColor(this, R.color.white))
        twoText.setTextColor(ContextCompat.getColor(this, R.color.color_5DD3FE))
        threeText.setTextColor(ContextCompat.getColor(this, R.color.color_5DD3FE))
        val params = whiteLine.layoutParams as ConstraintLayout.LayoutParams
        // The progress line widens with each step: 47 dp here, 136 dp for birthday, 181 dp for
        // sex.
        params.width = AutoSizeUtils.dp2px(this, 47f)
        whiteLine.layoutParams = params

        whiteLineDot.visibility = View.VISIBLE

        titleText.setImageResource(R.drawable.fill_baby_title_nick_name)

        nickNameConstraintLayout.visibility = View.VISIBLE
        birthdayConstraintLayout.visibility = View.GONE
        sexConstraintLayout.visibility = View.GONE

        // The nickname step's next button removes this watcher before leaving, so coming back here
        // adds only one watcher again.
        nikeNameEditView.addTextChangedListener(nickNameWatcher)
    }

    private fun showBirthday() {
        oneText.setBackgroundResource(R.drawable.fill_baby_yellow_circle)
        twoText.setBackgroundResource(R.drawable.fill_baby_yellow_circle)
        threeText.setBackgroundResource(R.drawable.fill_baby_blue_circle)
        oneText.setTextColor(ContextCompat.getColor(this, R.color.white))
        twoText.setTextColor(ContextCompat.getColor(this, R.color.white))
        threeText.setTextColor(ContextCompat.getColor(this, R.color.color_5DD3FE))
        val params = whiteLine.layoutParams as ConstraintLayout.LayoutParams
        params.width = AutoSizeUtils.dp2px(this, 136f)
        whiteLine.layoutParams = params

        whiteLineDot.visibility = View.VISIBLE

        titleText.setImageResource(R.drawable.fill_baby_title_birthday)

        nickNameConstraintLayout.visibility = View.GONE
        birthdayConstraintLayout.visibility = View.VISIBLE
        sexConstraintLayout.visibility = View.GONE

        // On a repeat visit the existing wheels stay as they were, along with the next button's
        // enabled state.
        if (timePicker != null) {
            LoganUtils.logDebug(TAG, "已经初始化生日选择组件")
        } else {
            // Next stays disabled until the wheels report a change through
            // setTimeSelectChangeListener.
            birthdayNextBtn.isEnabled = false

            birthdayNextBtn.isClickable = false

            //控制时间范围
            // 使用 Calendar.getInstance ()来获取 Calendar实例的日期和时间,默认是当前时间
            val startDate = Calendar.getInstance()
            // Calendar months are zero-based, so this is 1 January 2000. The range ends at
            // endDate, which is the current time.
            startDate.set(2000, 0, 1)

            val endDate = Calendar.getInstance()

            val selectedDate = Calendar.getInstance()
            // The wheels open on the stored birthday, which is the current date on the first
            // build.
            selectedDate.time = birthday

            timePicker = TimePickerBuilder(
                this,
                OnTimeSelectListener { date, _ ->
                    LoganUtils.logDebug(TAG, "DATE : -> $date")
                    // Keeps the picker's selection as the birthday that will be submitted.
                    birthday = date
                })
                .setType(booleanArrayOf(true, true, false, false, false, false))
                .setCancelText("Cancel")
                .setSubmitText("Sure")
                .setLineSpacingMultiplier(2.0f)
                .setItemVisibleCount(3)
                .setContentTextSize(20)
                .setTitleSize(20)
                .setTitleText("Title")
                .setOutSideCancelable(false)
                .isCyclic(true)
                .setTitleColor(Color.BLACK)
                .setSubmitColor(Color.BLUE)
                .setCancelColor(Color.BLUE)
                .setTitleBgColor(0)
                .setBgColor(0)
                .setRangDate(startDate, endDate)
                .setDate(selectedDate)
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(false)
                .isDialog(false)
                .setTextColorCenter(0xFF0070DB.toInt())
                .setTextColorOut(0xFFBDD9F8.toInt())
                .setDividerType(WheelView.DividerType.WRAP)
                .setDividerColor(getColor(R.color.transparent))
                .setDecorView(wheelView)
                .setTimeSelectChangeListener { date ->
                    LoganUtils.logDebug(TAG, "onTimeSelectChanged is called :$date")
                    // Any scroll of the wheels updates the birthday and arms the next button to
                    // open the sex step. Only the year and month wheels are on, because setType
                    // passes true only for those.
                    birthday = date
                    birthdayNextBtn.isEnabled = true
                    birthdayNextBtn.isClickable = true
                    birthdayNextBtn.setImageResource(R.drawable.fill_baby_next_btn_yellow)
                    birthdayNextBtn.setOnClickListenerWithEffect {
                        showThree()
                    }
                }
                .build()
            // Hides the picker's rv_topbar view. With setDecorView(wheelView) and isDialog(false),
            // the wheels then appear inside wheelView on this screen.
            val timePickerTopBar =
                timePicker?.getDialogContainerLayout()?.findViewById<View>(R.id.rv_topbar)
            timePickerTopBar?.visibility = View.GONE
            timePicker?.show()
        }
    }

    private fun showThree() {
        // If a sex was picked on an earlier visit, the submit button is armed at once. Otherwise
        // it stays disabled until a choice is made.
        if (sex == -1) {
            sexNextBtn.isEnabled = false
            sexNextBtn.isClickable = false
        } else {
            registerListener()
        }
        oneText.setBackgroundResource(R.drawable.fill_baby_yellow_circle)
        twoText.setBackgroundResource(R.drawable.fill_baby_yellow_circle)
        threeText.setBackgroundResource(R.drawable.fill_baby_yellow_circle)
        oneText.setTextColor(ContextCompat.getColor(this, R.color.white))
        twoText.setTextColor(ContextCompat.getColor(this, R.color.white))
        threeText.setTextColor(ContextCompat.getColor(this, R.color.white))
        val params = whiteLine.layoutParams as ConstraintLayout.LayoutParams
        params.width = AutoSizeUtils.dp2px(this, 181f)
        whiteLine.layoutParams = params

        whiteLineDot.visibility = View.GONE

        titleText.setImageResource(R.drawable.fill_baby_title_sex)

        nickNameConstraintLayout.visibility = View.GONE
        birthdayConstraintLayout.visibility = View.GONE
        sexConstraintLayout.visibility = View.VISIBLE

        // Both handlers are bound each time this step is shown. Each one highlights its own
        // option, greys the other, records sex and arms submission.
        boyBg.setOnClickListenerWithEffect {
            boyBg.setImageResource(R.drawable.fill_baby_sex_nan_select_bg)
            girlBg.setImageResource(R.drawable.fill_baby_sex_mo_ren_bg)
            boyText.setTextColor(ContextCompat.getColor(it.context, R.color.color_FFFFFF))
            girlText.setTextColor(ContextCompat.getColor(it.context, R.color.color_874545))
            sex = 1
            registerListener()
        }
        girlBg.setOnClickListenerWithEffect {
            boyBg.setImageResource(R.drawable.fill_baby_sex_mo_ren_bg)
            girlBg.setImageResource(R.drawable.fill_baby_sex_nv_select_bg)
            boyText.setTextColor(ContextCompat.getColor(it.context, R.color.color_874545))
            girlText.setTextColor(ContextCompat.getColor(it.context, R.color.color_FFFFFF))
            sex = 2
            registerListener()
        }
    }

    /**
     * Shared by both sex buttons and by the re-entry path in showThree. It enables the button,
     * turns it yellow and binds it to submitUserInfo.
     */
    private fun registerListener() {
        sexNextBtn.isEnabled = true
        sexNextBtn.isClickable = true
        sexNextBtn.setImageResource(R.drawable.fill_baby_start_read_btn_yellow)
        sexNextBtn.setOnClickListenerWithEffect {
            submitUserInfo()
        }
    }

    private fun submitUserInfo() {
        LoganUtils.logDebug(TAG, "currentNikeName : ${nikeNameEditView.text}  " + "birthday:$birthday " + "")
        // Date.year counts from 1900 and Date.month is zero-based, hence the adjustments. For
        // example, a birthday in March 2015 holds year 115 and month 2, and is sent as 2015 and 3.
        // The request runs on an IO thread and its result is handled on the main thread.
        val fillBabyInfoResult = (
            mViewModel.editUserInfo(
                AuthManager.instance.uid,
                nikeNameEditView.text.toString(),
                AuthManager.instance.firstLogin,
                sex,
                birthday.year + 1900,
                birthday.month + 1,
                null,
                0
            )
        ).ioToMain()
            .subscribe({
                // A missing nickname in the response is stored as an empty string.
                ConfigCache.instance.setNickName(it.userInfo?.nickName ?: "")
                // hasShown becomes true only when extInfo exists and its "isShow" entry equals 1.
                // A null extInfo or any other value gives false.
                if (it.extInfo == null) {
                    AuthManager.instance.hasShown = false
                } else {
                    AuthManager.instance.hasShown = it.extInfo?.get("isShow") == 1
                }
                // The month passed here is still zero-based while the year is full. validateAge
                // compares in those same units.
                validateAge(birthday.month, birthday.year + 1900)
                // The destination depends on AuthManager.isShowEnabled, a separate member from
                // hasShown set just above.
                if (AuthManager.instance.isShowEnabled) {
                    ARouter.getInstance().build("/ui/TrainingCampActivity")
                        .navigation(this)
                } else {
                    ARouter.getInstance().build("/home/main").navigation(this)
                }
                val map: MutableMap<String, String> = HashMap()
                map["improve_information_method"] = "登录页"
                AnalyticsTracker.trackEvent("read_information_filled", AnalyticsTracker.buildParams(map))
                // Finishing after navigation drops this wizard from the back stack.
                finish()
            }, StackTracePrinter)
        // Tying the subscription to mDisposable lets the activity dispose of it together with its
        // other subscriptions.
        fillBabyInfoResult.addTo(mDisposable)
    }

    // 生日不在当年当前月之后时上报 read_valid_age 埋点
    private fun validateAge(month: Int, year: Int) {
        val cal = Calendar.getInstance()
        val curYear = cal.get(Calendar.YEAR) // 获取年

        val curMonth = cal.get(Calendar.MONTH) // 获取月份

        // The month argument is zero-based and curMonth is too. If the current month index is 5, a
        // birthday in the current year with index 6 or more returns early. Index 5 or less, or any
        // other year, reports the event.
        if (year == curYear && month >= curMonth + 1) {
            return
        }
        val eventMap = HashMap<String, String>()
        eventMap["improve_information_method"] = "登录页"
        AnalyticsTracker.trackEvent("read_valid_age", AnalyticsTracker.buildParams(eventMap))
        LoganUtils.logDebug(TAG, "埋点:read_valid_age:$eventMap")
    }

    override fun onBackPressed() {
        // Back steps to the previous wizard stage, judged by which layout is visible. On the
        // nickname step it closes the activity.
        if (sexConstraintLayout.visibility == View.VISIBLE) {
            showBirthday()
        } else if (birthdayConstraintLayout.visibility == View.VISIBLE) {
            showNickName()
        } else {
            finish()
        }
    }

    /**
     * Used as the error handler for the submission request, so failures only reach the stack-trace
     * output.
     */
    private object StackTracePrinter : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            t.printStackTrace()
        }
    }

    private inner class NickNameWatcher : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // An empty nickname disables and greys the next button.
            if (s == null || s.isEmpty()) {
                nickNextBtn.setImageResource(R.drawable.fill_baby_next_btn_gray)
                nickNextBtn.isClickable = false
                nickNextBtn.isEnabled = false
            } else {
                nickNextBtn.setImageResource(R.drawable.fill_baby_next_btn_yellow)
                nickNextBtn.isClickable = true
                nickNextBtn.isEnabled = true
                // The handler is bound again on each non-empty edit. It advances to the birthday
                // step.
                nickNextBtn.setOnClickListenerWithEffect {
                    // Re-checks the text when tapped, because the field may have changed since the
                    // button was armed.
                    if (nikeNameEditView.text.isEmpty()) {
                        LoganUtils.logDebug(TAG, "昵称为空")
                        return@setOnClickListenerWithEffect
                    } else {
                        // The watcher is removed so later edits stop touching the button while
                        // other steps are showing. showNickName adds it again.
                        nikeNameEditView.removeTextChangedListener(this@NickNameWatcher)
                        showBirthday()
                    }
                }
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }
    }

    companion object {
        /**
         * Tag used for every LoganUtils debug line in this activity.
         */
        private const val TAG = "FillBabyInfoActivity"
    }

}
