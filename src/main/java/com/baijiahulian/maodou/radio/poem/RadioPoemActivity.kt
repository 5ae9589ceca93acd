/*
 * Hosts the radio poem screen using the activity_radio_blue layout. On back press it finishes
 * through the superclass and stops RadioPoemService when the service's state holder reports it
 * running. It then posts ActionCode(2) on the default EventBus.
 */
package com.baijiahulian.maodou.radio.poem

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.ei.common.base.BaseActivity
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.radio.viewmodel.RadioPoemViewModel
import com.baijiahulian.maodou.ui.ActionCode
import com.valdenix.maodou.poetry.R
import org.greenrobot.eventbus.EventBus

class RadioPoemActivity : BaseActivity(), View.OnClickListener {

    companion object {
    }

    /**
     * Resolved on first access from this activity's ViewModelStore, the same store that
     * activityViewModels reads in hosted fragments.
     */
    private val radioViewModel: RadioPoemViewModel by lazy {
        ViewModelProvider(this).get(RadioPoemViewModel::class.java)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        LoganUtils.logDebug("radioPoemActivity", "onBackPressed")
        if (RadioPoemService.stateHolder.isRunning) {
            LoganUtils.logDebug("RadioFragment", "finish stop service")
            stopService(Intent(this, RadioPoemService::class.java))
        }
        EventBus.getDefault().post(ActionCode(2))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        LoganUtils.logDebug("radioPoemActivity", "onCreate")
        super.onCreate(savedInstanceState)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_radio_blue
    }

    override fun onNewIntent(intent: Intent?) {
        LoganUtils.logDebug("radioPoemActivity", "onNewIntent")
        super.onNewIntent(intent)
        // Replaces the stored intent, so later getIntent calls return the newest intent rather
        // than the launching one.
        setIntent(intent)
    }

    override fun onClick(v: View?) {

    }
}
