/*
 * Hosts the works screen: on creation it wires the back icon to onBackPressed, adds a
 * WorksFragment into R.id.container and plays a sound clip through MediaUtil. playBgMusic2 gets
 * true on every resume and false on every pause.
 */
package com.baijiahulian.maodou.works

import android.os.Bundle
import android.widget.ImageView
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.common.mvvm.MvvmActivity
import com.baijiahulian.maodou.utils.MediaUtil
import com.valdenix.maodou.poetry.PoetryResources
import com.valdenix.maodou.poetry.R

class WorksActivity : MvvmActivity<BaseViewModel>() {

    override fun getLayoutId(): Int = R.layout.activity_works

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initBackButton()
        initFragment()
        MediaUtil.playMp3("baby_works_3.mp3", 1)
    }

    private fun initBackButton() {
        this.findViewById<ImageView>(PoetryResources.ViewIds.commonBack).setOnClickListenerWithEffect {
            onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        playBgMusic2(true)
    }

    override fun onPause() {
        super.onPause()
        playBgMusic2(false)
        // The MediaUtil player is released on each pause; the clip from onCreate is not replayed
        // when the activity resumes.
        MediaUtil.releasePlayer()
    }

    private fun initFragment() {
        supportFragmentManager.beginTransaction()
            .add(R.id.container, WorksFragment.newInstance(), "WorksFragment")
            .commit()
    }
}
