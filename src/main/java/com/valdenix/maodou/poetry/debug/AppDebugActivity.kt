/*
 * Debug screen where a tester picks the backend environment and toggles a stored all-course flag.
 * onCreate inflates the layout, builds a form whose drop-down reads and writes
 * AppConfigStore.environment and sets the BackendEnv API URL, then wires the switch to
 * AppConfigStore.isEnabled. Both controls write to the shared AppConfigStore, so their values
 * reach any code reading it, not only this screen.
 */
package com.valdenix.maodou.poetry.debug

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.http.BackendEnv
import com.baijiahulian.maodou.common.AppConfigStore
import com.valdenix.maodou.poetry.PoetryResources
import com.valdenix.maodou.poetry.R
import com.thejuki.kformmaster.helper.FormBuildHelper
import com.thejuki.kformmaster.helper.FormLayouts
import com.thejuki.kformmaster.helper.dropDown
import com.thejuki.kformmaster.helper.header
import java.util.Calendar

class AppDebugActivity : Activity() {
    private lateinit var form: FormBuildHelper


    /**
     * Each id is the integer stored in AppConfigStore.environment, so ids must match the checks in
     * the value observer below.
     */
    private val environments = listOf(
        DebugEnvOption(0, "开发"),
        DebugEnvOption(1, "测试"),
        DebugEnvOption(2, "beta"),
        DebugEnvOption(3, "正式")
    )

    /**
     * Its ordinal is the form element tag, so the drop-down is tagged 0.
     */
    enum class Tag {
        Environment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before setupForm and initSwitch, because both look up views by
        // id.
        setContentView(R.layout.activity_app_debug)
        setupForm()
        initSwitch()
    }

    private fun initSwitch() {
        // When the stored flag is off, the switch starts unchecked and disabled, and stays
        // disabled until the text check below enables it.
        findViewById<SwitchCompat>(PoetryResources.ViewIds.allcourseSwitch).isChecked =
            AppConfigStore.isEnabled
        findViewById<SwitchCompat>(PoetryResources.ViewIds.allcourseSwitch).isEnabled =
            AppConfigStore.isEnabled
        findViewById<SwitchCompat>(PoetryResources.ViewIds.allcourseSwitch).setOnCheckedChangeListener(AllCourseSwitchListener)
        findViewById<Button>(PoetryResources.ViewIds.allcourseEditBtn).setOnClickListenerWithoutEffect {
            // The expected text is the fixed prefix plus today's day of month without padding,
            // e.g. the prefix plus 7 on the 7th, so it changes daily.
            val day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
            val str = "flying2020$day"

            // A match only enables the switch and never checks it; a wrong entry changes nothing.
            if (findViewById<EditText>(PoetryResources.ViewIds.allcourseEdit).editableText.toString() == str) {
                findViewById<SwitchCompat>(PoetryResources.ViewIds.allcourseSwitch).isEnabled = true
            }
        }
    }

    private fun setupForm() {
        form = com.thejuki.kformmaster.helper.form(
            this,
            findViewById<RecyclerView>(PoetryResources.ViewIds.recyclerView),
            formLayouts = FormLayouts()
        ) {

            header {
                title = "配置环境"
                collapsible = true
                backgroundColor = Color.parseColor("#DDDDDD")
                titleTextColor = Color.BLACK
                maxLines = 3
                displayDivider = false
            }

            dropDown<DebugEnvOption>(Tag.Environment.ordinal) {
                title = "当前环境"
                dialogTitle = "选择环境"
                options = environments
                enabled = true
                hint = "默认开发环境"
                rightToLeft = false
                displayDivider = true
                maxLines = 3
                clearable = true
                environments?.let {
                    it.forEach {
                        // Preselects the option whose id equals the stored environment; if none
                        // matches, value stays unset and the hint shows.
                        if (it.id?.toInt() == AppConfigStore.environment) {
                            value = it
                        }
                    }
                }
                visible = true
                required = false

                // Runs on each selection change; clearing gives a null option, which is ignored,
                // leaving the stored environment and URL as they were.
                valueObservers.add { field, value ->

                    if (field != null) {
                        // An option with a null id is stored as 3, the last entry.
                        AppConfigStore.environment = field.id?.toInt() ?: 3
                        // Ids 0 to 2 set the test host and any other id the production host, e.g.
                        // choosing id 3 stores 3 and sets the production URL.
                        if (AppConfigStore.environment == 0
                            || AppConfigStore.environment == 1
                        )
                            BackendEnv.getInstance().apiUrl = "https://test-api.example"
                        else if (AppConfigStore.environment == 2)
                            BackendEnv.getInstance().apiUrl = "https://test-api.example"
                        else
                            BackendEnv.getInstance().apiUrl = "https://api.example"
                    }
                }
            }
        }
    }

    /**
     * Stateless listener that writes every switch change into AppConfigStore.isEnabled.
     */
    private object AllCourseSwitchListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            AppConfigStore.isEnabled = isChecked
        }
    }
}
