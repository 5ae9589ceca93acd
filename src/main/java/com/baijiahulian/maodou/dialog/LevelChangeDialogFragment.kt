/*
 * Shows a full-screen confirmation dialog for moving from the current study level to a selected
 * one; both levels are read from the fragment arguments in onCreate. onViewCreated builds the
 * confirmation text by formatting both levels into string resources and styling fixed character
 * ranges, then wires the cancel and confirm buttons. Confirming calls changeCourseLevel on the
 * HomeCourseViewModel for the logged-in user. On success it posts a HomeSpareOne event, dismisses
 * the dialog and notifies the callback registered through setDismissListener. The subscription is
 * added to the base class's disposables.
 */
package com.baijiahulian.maodou.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.TypefaceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.ei.AnalyticsTracker
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.home.HomeSpareOne
import com.baijiahulian.maodou.ui.widgets.FontTextView
import com.baijiahulian.maodou.ui.widgets.FontTypefaces
import com.baijiahulian.maodou.utils.ViewModelFactory
import com.ixtavan.ei.common.utils.dpToPx
import com.baijiahulian.maodou.viewmodel.HomeCourseViewModel
import com.valdenix.maodou.poetry.R
import com.ixtavan.ei.common.animation.addTo
import org.greenrobot.eventbus.EventBus

class LevelChangeDialogFragment : BaseDialogFragment<HomeCourseViewModel>() {

    /**
     * Set only through setDismissListener and not stored in the arguments, so a fragment recreated
     * by the system starts with null here until it is set again.
     */
    private var callBack: LevelChangeCallback? = null

    // 用户选择的等级
    private var selectLevel = 1

    // 当前学习等级
    private var currentLevel = 1

    /**
     * Supplies the factory for the HomeCourseViewModel whose changeCourseLevel runs on confirm.
     */
    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return ViewModelFactory.createHomeCourseViewModelFactory()
    }

    override fun isFullScreen(): Boolean {
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface LevelChangeCallback {
        fun onLevelChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Read here, before onViewCreated, so both levels are final when configureWindow formats
        // the text.
        arguments?.apply {
            // Bundle.getInt returns 0 for a missing key, so a bundle lacking either key replaces
            // the default 1 with 0. With no bundle at all, both values stay 1.
            selectLevel = this.getInt(ARG_PARAM_SELECT_LEVEL)
            currentLevel = this.getInt(ARG_PARAM_CURRENT_LEVEL)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_level_change, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Transparent window background so only the inflated layout's own drawables are visible.
        this.dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        createViewModel()
        configureWindow()
        setupButtons()
    }

    private fun configureWindow() {

        (requireView().findViewById<FontTextView>(R.id.levelChangeTitle)).apply {
            paint.isFakeBoldText = true
        }

        // The same level_tips template formats both levels, so the two level labels in the
        // confirmation text share one shape.
        val level1 = String.format(
            resources.getString(R.string.level_tips),
            currentLevel
        )
        val level2 = String.format(
            resources.getString(R.string.level_tips),
            selectLevel
        )
        // The confirmation template receives the current level's label first and the selected
        // level's label second.
        val confirmContent = String.format(
            resources.getString(R.string.course_change_comfirm_tips),
            level1, level2
        )
        val textSpan = SpannableString(confirmContent)
        // Span ranges are fixed character positions in the confirm text
        try {
            // setSpan throws if an end index is past the text length, for example a 20-character
            // text with the 19–23 range. The catch then keeps the spans already set, and the text
            // is still shown below.
            textSpan.setSpan(
                AbsoluteSizeSpan(14f.dpToPx()),
                0,
                6,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // Characters 6 up to 10 (end exclusive) get 13dp and green. On API 28+ they also get
            // the custom typeface, while 0–6 stays at 14dp.
            textSpan.setSpan(
                AbsoluteSizeSpan(13f.dpToPx()),
                6,
                10,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            textSpan.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.color_25CF92, null)),
                6,
                10,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // TypefaceSpan(Typeface) exists only from API 28, so older devices draw this range in
            // the view's own font.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                textSpan.setSpan(
                    TypefaceSpan(FontTypefaces.getZhengYuanTypeface()),
                    6,
                    10,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            // The second pair repeats the pattern: 11–19 at 14dp, then 19–23 at 13dp in red. Index
            // 10 gets no span.
            textSpan.setSpan(
                AbsoluteSizeSpan(14f.dpToPx()),
                11,
                19,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            textSpan.setSpan(
                AbsoluteSizeSpan(13f.dpToPx()),
                19,
                23,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            textSpan.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.color_F4573A, null)),
                19,
                23,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                textSpan.setSpan(
                    TypefaceSpan(FontTypefaces.getZhengYuanTypeface()),
                    19,
                    23,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        (requireView().findViewById<FontTextView>(R.id.levelChangeTips)).apply {
            this.text = textSpan
        }
    }

    private fun setupButtons() {
        (requireView().findViewById<FontTextView>(R.id.levelChangeCancel)).apply {
            // Cancel only dismisses. The callback is not invoked on this path.
            setOnClickListenerWithEffect {
                this@LevelChangeDialogFragment.dismiss()
            }
        }
        (requireView().findViewById<FontTextView>(R.id.levelChangeOk)).apply {
            setOnClickListenerWithEffect {
                this@LevelChangeDialogFragment.switchCourseLevel()
            }
        }
    }

    private fun switchCourseLevel() {
        LoganUtils.logDebug(TAG, "switchCourseLevel selectCourseLevel: $selectLevel")
        // Sends the selected level, not the difference from currentLevel. No check skips the
        // request when both levels are equal.
        mViewModel.changeCourseLevel(AuthManager.instance.uid, selectLevel).ioToMain()
            .subscribe({
                // Order on success: the event is posted, the level-2 analytics event is tracked,
                // the dialog is dismissed, and then the callback runs.
                EventBus.getDefault().post(HomeSpareOne())
                if (2 == selectLevel) {
                    AnalyticsTracker.trackEvent("browse_level2", "{}")
                }
                dismiss()
                callBack?.onLevelChanged()
            }, {
                // On failure the error is only logged and the dialog stays open, so the user can
                // retry or cancel. A null message is logged as "null".
                LoganUtils.logDebug(TAG, it.message.toString())
            }).addTo(disposables)
    }

    /**
     * Despite its name, the callback runs only after a successful level change, never on cancel.
     */
    fun setDismissListener(callBack: LevelChangeCallback) {
        this.callBack = callBack
    }

    private fun createViewModel() {

    }

    companion object {
        private const val TAG = "LevelChangeDialogFragment"
        /**
         * Integer keys that onCreate reads with getInt; callers must put ints under them.
         */
        const val ARG_PARAM_SELECT_LEVEL = "arg_param_select_level"
        const val ARG_PARAM_CURRENT_LEVEL = "arg_param_current_level"
    }
}
