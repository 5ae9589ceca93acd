/*
 * Lets the user pick four recording durations from radio groups and keeps them in ConfigCache as
 * one underscore-joined string. On view creation the stored string is split into four parts. Each
 * part checks its matching radio button and is copied into its own Ref.ObjectRef holder. The same
 * four holders are handed to four listeners, one per radio group. A change in any group updates
 * that group's holder and then writes all four current values back as a new string. Buttons are
 * set before listeners are attached, and nothing is wired up unless the stored string has exactly
 * four parts.
 */
package com.baijiahulian.maodou.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.config.ConfigCache
import com.valdenix.maodou.poetry.R
import kotlin.jvm.internal.Ref

/**
 * All binding happens in createViewModel, which is run from onViewCreated; it reads and writes
 * ConfigCache and wires views, and no view model is made here.
 */
class SetRecordTimeDialog : BaseDialogFragment<BaseViewModel>() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return LayoutInflater.from(context).inflate(R.layout.dialog_set_record_during_layout, container, true)
    }

    override fun isFullScreen(): Boolean {
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after super so that the view returned by onCreateView is in place for the
        // requireView lookups below.
        createViewModel()
    }

    private fun createViewModel() {
        // The back button only dismisses; nothing is saved here because every listener already
        // writes to ConfigCache on each change.
        requireView().findViewById<ImageView>(R.id.commonBack).setOnClickListener { dismiss() }

        // Stored as "single_word_double_recite"
        val timeStringArr = ConfigCache.instance.recordDuringTime.split("_")
        if (timeStringArr.isEmpty()) return
        // Only the four-part form is handled; for example "8_3_12_5" checks Eight, Three, Twelve
        // and Five. Any other count leaves the buttons as the layout defines them and attaches no
        // listeners, so choices made in the dialog are not stored.
        if (timeStringArr.size == 4) {

            // Holders rather than plain vals, because four separate listener objects must read and
            // write the same current values. Each holder starts with the stored part even when no
            // case below matches it, so an unknown value is kept and written back unchanged.
            val singleTime = Ref.ObjectRef<String>()
            singleTime.element = timeStringArr[0]
            // Each case sets all three buttons explicitly; a value other than "5", "8" or "12"
            // matches no case and leaves the buttons untouched.
            when (timeStringArr[0]) {
                "5" -> {
                    requireView().findViewById<RadioButton>(R.id.timeSingleFive).isChecked = true
                    requireView().findViewById<RadioButton>(R.id.timeSingleEight).isChecked = false
                    requireView().findViewById<RadioButton>(R.id.timeSingleFifteen).isChecked = false
                }
                "8" -> {
                    requireView().findViewById<RadioButton>(R.id.timeSingleFive).isChecked = false
                    requireView().findViewById<RadioButton>(R.id.timeSingleEight).isChecked = true
                    requireView().findViewById<RadioButton>(R.id.timeSingleFifteen).isChecked = false
                }
                "12" -> {
                    requireView().findViewById<RadioButton>(R.id.timeSingleFive).isChecked = false
                    requireView().findViewById<RadioButton>(R.id.timeSingleEight).isChecked = false
                    requireView().findViewById<RadioButton>(R.id.timeSingleFifteen).isChecked = true
                }
            }

            val wordTime = Ref.ObjectRef<String>()
            wordTime.element = timeStringArr[1]
            // The word part has only two choices, "3" and "6".
            when (timeStringArr[1]) {
                "3" -> {
                    requireView().findViewById<RadioButton>(R.id.timeWordThree).isChecked = true
                    requireView().findViewById<RadioButton>(R.id.timeWordSix).isChecked = false
                }
                "6" -> {
                    requireView().findViewById<RadioButton>(R.id.timeWordThree).isChecked = false
                    requireView().findViewById<RadioButton>(R.id.timeWordSix).isChecked = true
                }
            }

            val doubleTime = Ref.ObjectRef<String>()
            doubleTime.element = timeStringArr[2]
            // The double part accepts "8", "12" or "20".
            when (timeStringArr[2]) {
                "8" -> {
                    requireView().findViewById<RadioButton>(R.id.timeDoubleEight).isChecked = true
                    requireView().findViewById<RadioButton>(R.id.timeDoubleTwelve).isChecked = false
                    requireView().findViewById<RadioButton>(R.id.timeDoubleTwenty).isChecked = false
                }
                "12" -> {
                    requireView().findViewById<RadioButton>(R.id.timeDoubleEight).isChecked = false
                    requireView().findViewById<RadioButton>(R.id.timeDoubleTwelve).isChecked = true
                    requireView().findViewById<RadioButton>(R.id.timeDoubleTwenty).isChecked = false
                }
                "20" -> {
                    requireView().findViewById<RadioButton>(R.id.timeDoubleEight).isChecked = false
                    requireView().findViewById<RadioButton>(R.id.timeDoubleTwelve).isChecked = false
                    requireView().findViewById<RadioButton>(R.id.timeDoubleTwenty).isChecked = true
                }
            }

            val reciteTime = Ref.ObjectRef<String>()
            reciteTime.element = timeStringArr[3]
            // The recite part accepts "5", "8" or "12".
            when (timeStringArr[3]) {
                "5" -> {
                    requireView().findViewById<RadioButton>(R.id.timeReciteFive).isChecked = true
                    requireView().findViewById<RadioButton>(R.id.timeReciteEight).isChecked = false
                    requireView().findViewById<RadioButton>(R.id.timeReciteTwelve).isChecked = false
                }
                "8" -> {
                    requireView().findViewById<RadioButton>(R.id.timeReciteFive).isChecked = false
                    requireView().findViewById<RadioButton>(R.id.timeReciteEight).isChecked = true
                    requireView().findViewById<RadioButton>(R.id.timeReciteTwelve).isChecked = false
                }
                "12" -> {
                    requireView().findViewById<RadioButton>(R.id.timeReciteFive).isChecked = false
                    requireView().findViewById<RadioButton>(R.id.timeReciteEight).isChecked = false
                    requireView().findViewById<RadioButton>(R.id.timeReciteTwelve).isChecked = true
                }
            }
            // Listeners are attached only after all buttons are set, so the programmatic checks
            // above cannot trigger a write to ConfigCache. Each listener takes its own holder
            // first, then the other three.
            requireView().findViewById<RadioGroup>(R.id.tvSetSingleTimeGroup)
                .setOnCheckedChangeListener(
                    SingleTimeListener(
                        singleTime,
                        wordTime,
                        doubleTime,
                        reciteTime
                    )
                )

            requireView().findViewById<RadioGroup>(R.id.tvSetWordTimeGroup)
                .setOnCheckedChangeListener(
                    WordTimeListener(
                        wordTime,
                        singleTime,
                        doubleTime,
                        reciteTime
                    )
                )

            requireView().findViewById<RadioGroup>(R.id.tvSetDoubleTimeGroup)
                .setOnCheckedChangeListener(
                    DoubleTimeListener(
                        doubleTime,
                        singleTime,
                        wordTime,
                        reciteTime
                    )
                )

            requireView().findViewById<RadioGroup>(R.id.tvSetReciteTimeGroup)
                .setOnCheckedChangeListener(
                    ReciteTimeListener(
                        reciteTime,
                        singleTime,
                        wordTime,
                        doubleTime
                    )
                )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Updates the single holder from the checked id and then rebuilds the whole string from all
     * four holders, so the part order stays single, word, double, recite whichever group changed.
     */
    class SingleTimeListener(
        private val singleTime: Ref.ObjectRef<String>,
        private val wordTime: Ref.ObjectRef<String>,
        private val doubleTime: Ref.ObjectRef<String>,
        private val reciteTime: Ref.ObjectRef<String>
    ) :
        RadioGroup.OnCheckedChangeListener {
        override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
            // An id outside these three, such as -1 when the group is cleared, leaves the holder
            // as it was, but the string below is still rewritten.
            when (checkedId) {
                R.id.timeSingleFive -> singleTime.element = "5"
                R.id.timeSingleEight -> singleTime.element = "8"
                R.id.timeSingleFifteen -> singleTime.element = "12"

            }
            // Example: holders 5, 3, 8, 5 and a tap on timeSingleEight store "8_3_8_5".
            ConfigCache.instance.recordDuringTime = singleTime.element + "_" + wordTime.element + "_" + doubleTime.element + "_" + reciteTime.element
        }
    }

    /**
     * Same pattern for the word group; wordTime comes first in the constructor, followed by
     * single, double and recite.
     */
    class WordTimeListener(
        private val wordTime: Ref.ObjectRef<String>,
        private val singleTime: Ref.ObjectRef<String>,
        private val doubleTime: Ref.ObjectRef<String>,
        private val reciteTime: Ref.ObjectRef<String>
    ) :
        RadioGroup.OnCheckedChangeListener {
        override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
            when (checkedId) {
                R.id.timeWordThree -> wordTime.element = "3"
                R.id.timeWordSix -> wordTime.element = "6"
            }
            // Example: "8_3_8_5" with timeWordSix checked becomes "8_6_8_5".
            ConfigCache.instance.recordDuringTime = singleTime.element + "_" + wordTime.element + "_" + doubleTime.element + "_" + reciteTime.element
        }
    }

    /**
     * Double-group version; doubleTime comes first in the constructor, followed by single, word
     * and recite.
     */
    class DoubleTimeListener(
        private val doubleTime: Ref.ObjectRef<String>,
        private val singleTime: Ref.ObjectRef<String>,
        private val wordTime: Ref.ObjectRef<String>,
        private val reciteTime: Ref.ObjectRef<String>
    ) :
        RadioGroup.OnCheckedChangeListener {
        override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
            when (checkedId) {
                R.id.timeDoubleEight -> doubleTime.element = "8"
                R.id.timeDoubleTwelve -> doubleTime.element = "12"
                R.id.timeDoubleTwenty -> doubleTime.element = "20"
            }
            // Example: choosing timeDoubleTwenty on "8_6_8_5" stores "8_6_20_5".
            ConfigCache.instance.recordDuringTime = singleTime.element + "_" + wordTime.element + "_" + doubleTime.element + "_" + reciteTime.element
        }
    }

    /**
     * Recite-group version; reciteTime comes first in the constructor, followed by single, word
     * and double.
     */
    class ReciteTimeListener(
        private val reciteTime: Ref.ObjectRef<String>,
        private val singleTime: Ref.ObjectRef<String>,
        private val wordTime: Ref.ObjectRef<String>,
        private val doubleTime: Ref.ObjectRef<String>
    ) :
        RadioGroup.OnCheckedChangeListener {
        override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
            when (checkedId) {
                R.id.timeReciteFive -> reciteTime.element = "5"
                R.id.timeReciteEight -> reciteTime.element = "8"
                R.id.timeReciteTwelve -> reciteTime.element = "12"
            }
            // Example: choosing timeReciteTwelve on "8_6_20_5" stores "8_6_20_12".
            ConfigCache.instance.recordDuringTime = singleTime.element + "_" + wordTime.element + "_" + doubleTime.element + "_" + reciteTime.element
        }
    }
}
