/*
 * Shows a full-screen dialog announcing that the free VIP invite is complete. onViewCreated loads
 * the serialized InviteInfo from the "invite_info" argument and lists the invitees horizontally.
 * It then wires the close and continue buttons, binds the title, description and tip texts, and
 * plays a sound. Unlike the in-progress dialog, the list holds only the actual invitees with no
 * placeholder slots, and neither button navigates anywhere. The inviteInfo field is filled first
 * and read by every later step, and the player is released in onPause.
 */
package com.baijiahulian.maodou.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.learntools.adapter.InvitePersonAdapter
import com.baijiahulian.maodou.learntools.model.InviteInfo
import com.baijiahulian.maodou.learntools.model.InviteUserInfo
import com.baijiahulian.maodou.ui.widgets.FontTextView
import com.baijiahulian.maodou.utils.MediaUtil
import com.valdenix.maodou.poetry.PoetryResources
import com.valdenix.maodou.poetry.R

/**
 * 免费VIP已经获取到
 */
class VipInviteSuccessFragment : BaseDialogFragment<BaseViewModel>() {

    companion object {
    }

    /**
     * The empty default keeps the later steps working when the argument is absent; createViewModel
     * overwrites it.
     */
    private var inviteInfo = InviteInfo()
    /**
     * Assigned in setupFriendList, before anything else reads it.
     */
    private lateinit var invitePersonAdapter: InvitePersonAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_vip_invite_dialog_success, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Outside taps are ignored, so the dialog closes only through its two buttons or the back
        // key.
        dialog?.setCanceledOnTouchOutside(false)

        // createViewModel must run before the list and text setup, because both read inviteInfo.
        createViewModel()
        setupFriendList()
        initListener()
        bindTexts()
    }

    override fun onPause() {
        super.onPause()
        // Stops the sound started in bindTexts when the dialog is paused.
        MediaUtil.releasePlayer()
    }

    private fun createViewModel() {
        // With no argument the default is kept, and a value that is not an InviteInfo makes the
        // cast throw ClassCastException.
        arguments?.getSerializable("invite_info")?.let {
            inviteInfo = it as InviteInfo
        }
        LoganUtils.logDebug("VipInviteSuccessFragment", "inviteInfo:$inviteInfo")
    }

    private fun initListener() {
        val closeImageView = requireView().findViewById<ImageView>(PoetryResources.ViewIds.closeImageView)
        closeImageView.setOnClickListenerWithEffect { dismiss() }

        val continueButton = requireView().findViewById<ImageView>(PoetryResources.ViewIds.startReadImageView)
        // The continue button does the same as close and only dismisses.
        continueButton.setOnClickListenerWithEffect {
            dismiss()
        }
    }

    private fun setupFriendList() {
        invitePersonAdapter = InvitePersonAdapter(requireContext(), true)
        requireView().findViewById<RecyclerView>(PoetryResources.ViewIds.friendRecyclerView).layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(PoetryResources.ViewIds.friendRecyclerView).adapter =
            invitePersonAdapter
        LoganUtils.logDebug("VipInviteSuccessFragment", "inviteInfo.invite.invitees:${inviteInfo.invite.invitees}")
        val data = arrayListOf<InviteUserInfo>()
        // The invitees are copied into a new list for the adapter, and an empty invitee list gives
        // an empty row.
        data.addAll(inviteInfo.invite.invitees)
        invitePersonAdapter.setData(data)
    }

    private fun bindTexts() {
        requireView().findViewById<FontTextView>(PoetryResources.ViewIds.titleTextView).text = inviteInfo.title
        requireView().findViewById<FontTextView>(PoetryResources.ViewIds.descTextView).text = inviteInfo.desc
        requireView().findViewById<FontTextView>(PoetryResources.ViewIds.tipTextView).text = inviteInfo.tips

        // The sound starts after the texts are set and runs until onPause releases the player.
        MediaUtil.playMp3("finish_help_task.mp3", 1)
    }

    override fun isFullScreen() = true

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
