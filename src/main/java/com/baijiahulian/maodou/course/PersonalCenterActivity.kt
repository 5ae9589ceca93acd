/*
 * Screen with two panels and a back button. The left panel opens the works screen and the right
 * panel opens the card screen, both through ARouter route paths, while the back button reuses
 * onBackPressed. Listeners are attached once in onCreate after super.onCreate, and the views are
 * looked up by PoetryResources ids in the layout that getLayoutId returns. Each tap is logged
 * through LoganUtils before its action runs.
 */
package com.baijiahulian.maodou.course

import android.os.Bundle
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.common.mvvm.MvvmActivity
import com.ixtavan.ei.common.utils.LoganUtils
import com.valdenix.maodou.poetry.PoetryResources
import com.valdenix.maodou.poetry.R

class PersonalCenterActivity: MvvmActivity<BaseViewModel>() {

    companion object{

    }


    private val tapCount = 5
    private val tapIntervalMillis = 2000L
    private var tapTimestamps = LongArray(tapCount)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initListeners()
    }

    private fun initListeners()  {
        LoganUtils.instance.logDebug("PersonalCenterActivity", "initListener")
        // The !! throws NullPointerException if the layout has no view with this id, which aborts
        // onCreate.
        val l = findViewById<ConstraintLayout>(PoetryResources.ViewIds.leftConstraintLayout)
        l!!.setOnClickListenerWithEffect {
            //跳转到我的作品页面
            LoganUtils.instance.logDebug("PersonalCenterActivity","worksImageView click")
            // Passing this activity as the context makes ARouter start the target from this
            // screen.
            ARouter.getInstance().build("/works/WorksActivity").navigation(this@PersonalCenterActivity)

        }
        val r = findViewById<ConstraintLayout>(PoetryResources.ViewIds.rightConstraintLayout)
        r!!.setOnClickListenerWithEffect {
            LoganUtils.instance.logDebug("PersonalCenterActivity", "poemCardImageView click")
            ARouter.getInstance().build("/card/CardActivity").navigation(this@PersonalCenterActivity)
        }
        val cb = findViewById<ImageView>(PoetryResources.ViewIds.commonBack)
        cb!!.setOnClickListenerWithEffect {
            LoganUtils.instance.logDebug("PersonalCenterActivity", "commonBack click")
            // Takes the same path as the system back key, so any back handling in superclasses
            // also applies.
            onBackPressed()
        }
    }

    /**
     * Supplies the layout whose views initListeners looks up by id.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_poem_personal_center
    }
}
