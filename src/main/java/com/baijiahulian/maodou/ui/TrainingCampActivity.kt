/*
 * Shows a promo screen whose poster image, start-button label and voice clip come from the extras
 * map held by AuthManager, which is read once in onCreate before the views are set up. While its
 * URL is non-blank, the voice plays on every resume, is paused on pause, is stopped on stop, and
 * is released on destroy or when it finishes. The start button opens the home route and closes
 * this screen.
 */
package com.baijiahulian.maodou.ui

import android.os.Bundle
import android.widget.ImageView
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.common.mvvm.MvvmActivity
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.ui.widgets.FontTextView
import com.baijiahulian.maodou.utils.MediaUtil
import com.bumptech.glide.Glide
import com.valdenix.maodou.poetry.PoetryResources
import com.valdenix.maodou.poetry.R
import com.google.android.exoplayer2.Player

class TrainingCampActivity : MvvmActivity<BaseViewModel>(), Player.EventListener {

    /**
     * All three stay empty when their key is missing from the extras; a blank value means no
     * poster, the default button label or no voice.
     */
    private var imageUrl: String = ""
    private var buttonText: String = ""
    private var voiceUrl: String = ""

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before initViews, which reads buttonText and imageUrl.
        loadConfig()
        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        MediaUtil.releasePlayer()
    }

    override fun onPause() {
        super.onPause()
        MediaUtil.getMediaPlayer()?.pause()
    }

    override fun onStop() {
        super.onStop()
        MediaUtil.getMediaPlayer()?.stop()
    }

    override fun onResume() {
        super.onResume()
        if (voiceUrl.isNotBlank()) {
            playVoice(voiceUrl)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_traning_camp

    private fun loadConfig() {
        val extras = AuthManager.instance.extras
        // The casts are unchecked, so a present value that is not a String throws here.
        extras?.get("imgUrl")?.let { imageUrl = it as String }
        extras?.get("buttonText")?.let { buttonText = it as String }
        extras?.get("voiceUrl")?.let { voiceUrl = it as String }
    }

    private fun navigateToHome() {
        // The home screen receives is_from set to 1; the click handler then calls finish(), so
        // this screen is not left behind it.
        ARouter.getInstance().build("/home/main")
            .withInt("is_from", 1)
            .navigation(this)
    }

    private fun initViews() {
        findViewById<FontTextView>(PoetryResources.ViewIds.startButton).setOnClickListenerWithEffect {
            navigateToHome()
            finish()
        }

        findViewById<FontTextView>(PoetryResources.ViewIds.startButton).text =
            if (buttonText.isNotBlank()) buttonText else "立即开启"

        if (imageUrl.isNotBlank()) {
            loadPoster(imageUrl)
        }
    }

    private fun loadPoster(url: String) {
        Glide.with(this).load(url).into(findViewById<ImageView>(PoetryResources.ViewIds.posterImageView))
    }

    private fun playVoice(url: String) {
        MediaUtil.playMp3(url, 2)
        // Releasing on completion plays the clip once per resume; onResume starts it again
        // whenever the user comes back.
        MediaUtil.getMediaPlayer()?.setOnCompletionListener { MediaUtil.releasePlayer() }
    }
}
