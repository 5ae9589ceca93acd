/*
 * Screen showing a stone count and a back button, with its layout supplied through getLayoutId.
 * onCreate first wires the back button and then fills the count text. onPause releases the media
 * player each time the screen pauses.
 */
package com.baijiahulian.maodou.store

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.base.BaseActivity
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.PoemScoreStore
import com.valdenix.maodou.poetry.PoetryResources
import com.valdenix.maodou.poetry.R

class MagicStoreActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_magic_store
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initBackButton()

        val magicStonNumber = findViewById<TextView>(PoetryResources.ViewIds.magicStoneNumber)
        // Shows the value from PoemScoreStore.currentIndex as the stone count, converted to
        // text.
        magicStonNumber.text = PoemScoreStore.currentIndex.toString()
    }

    private fun initBackButton() {
        val backButton = findViewById<ImageView>(PoetryResources.ViewIds.commonBack)
        backButton.setOnClickListenerWithEffect {
            // The back button goes through the same onBackPressed path as the system back key.
            onBackPressed()
        }
    }

    override fun onPause() {
        super.onPause()
        // This runs on every pause, not only when the screen finishes, so the player is released
        // even when the screen is merely covered.
        MediaUtil.releasePlayer()
    }
}
