/*
 * Shows a full-screen course invitation image that, when tapped, routes the user to a home screen
 * chosen by app type and then closes. It reuses the fragment_img_dialog layout: Glide loads the
 * image straight into it, and the close button dismisses. initView stores the voice URL before
 * configureWindow reads it, and configureWindow plays the voice only when online with a non-empty
 * URL. onDestroyView releases the MediaUtil player.
 */
package com.baijiahulian.maodou.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.common.utils.NetworkUtils
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.utils.MediaUtil
import com.bumptech.glide.Glide
import com.valdenix.maodou.poetry.PoetryResources
import com.valdenix.maodou.poetry.R

class InviteCourseDialog : BaseDialogFragment<BaseViewModel>() {
    private var voiceUrl = ""
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(context)
            .inflate(R.layout.fragment_img_dialog, container, true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        configureWindow()
    }

    private fun initView() {
        Glide.with(requireActivity())
            .load(arguments?.getString("course_buy_bg_url"))
            .into(requireView().findViewById<ImageView>(PoetryResources.ViewIds.dialogImg))
        requireView().findViewById<ImageView>(PoetryResources.ViewIds.closeImgBtn)
            .setOnClickListenerWithEffect {
                dismiss()
            }
        // A missing argument becomes an empty string, which configureWindow treats as having no
        // voice.
        voiceUrl = arguments?.getString("course_buy_voice_url") ?: ""
        requireView().findViewById<ImageView>(PoetryResources.ViewIds.dialogImg)
            .setOnClickListenerWithoutEffect {
                // An app type of 2 opens /home/HomePoemActivity, and any other value, 1 for
                // example, opens /home/main. Either way the dialog dismisses once navigation is
                // requested.
                if (AuthManager.instance.setMAppType == 2) {
                    ARouter.getInstance().build("/home/HomePoemActivity").navigation(context)
                } else {
                    ARouter.getInstance().build("/home/main").navigation(context)
                }
                dismiss()
            }
    }

    private fun configureWindow() {
        // Playback needs both a connection and a voice URL; if either is missing, control goes to
        // onVoiceSkipped instead.
        if (NetworkUtils.isNetworkConnected()) {
            if (voiceUrl.isNotEmpty()) {
                MediaUtil.playMp3(voiceUrl, 2)
            } else {
                onVoiceSkipped()
            }
        } else {
            onVoiceSkipped()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after the base cleanup, so the player started in configureWindow is released
        // together with the view.
        MediaUtil.releasePlayer()
    }

    private fun onVoiceSkipped() {

    }

    override fun isFullScreen(): Boolean {
        return true
    }
}
