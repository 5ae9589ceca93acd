/*
 * Shows a full-screen dialog for a free VIP invite that is still in progress. onViewCreated first
 * reads the serialized InviteInfo from the "invite_info" argument. It then fills a horizontal
 * friend list, padded with placeholder slots up to the required count, wires the close and invite
 * buttons, binds the texts and starts a sound. Every step reads the shared inviteInfo field, so
 * the argument must be loaded first or the empty defaults are shown. The invite button hands the
 * same InviteInfo to a routed activity, records a click event and dismisses, and the player is
 * released in onPause.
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
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.AnalyticsTracker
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
 * 免费VIP邀请 正在进行
 */
class VipInviteDoingFragment : BaseDialogFragment<BaseViewModel>() {

    companion object {
    }

    /**
     * Starts as an empty InviteInfo so the list and text setup still run when no argument was
     * passed; createViewModel replaces it.
     */
    private var inviteInfo = InviteInfo()
    /**
     * Assigned in setupFriendList; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var invitePersonAdapter: InvitePersonAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_vip_invite_dialog_doing, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Taps outside the dialog are ignored, so it closes through its buttons; this call does
        // not change back-press handling.
        dialog?.setCanceledOnTouchOutside(false)

        // Order matters: the argument must be loaded before setupFriendList and bindTexts read
        // inviteInfo.
        createViewModel()
        setupFriendList()
        initListener()
        bindTexts()
    }

    override fun onPause() {
        super.onPause()
        // Releases the player that bindTexts started, so the sound stops once the dialog leaves
        // the foreground.
        MediaUtil.releasePlayer()
    }

    private fun createViewModel() {
        // A missing argument keeps the default InviteInfo, and a value of another Serializable
        // type makes the cast throw ClassCastException.
        arguments?.getSerializable("invite_info")?.let {
            inviteInfo = it as InviteInfo
        }
        LoganUtils.logDebug("VipInviteDoingFragment", "inviteInfo:$inviteInfo")
    }

    private fun initListener() {
        val closeImageView = requireView().findViewById<ImageView>(PoetryResources.ViewIds.closeImageView)
        closeImageView.setOnClickListenerWithEffect { dismiss() }

        val inviteImageView = requireView().findViewById<ImageView>(PoetryResources.ViewIds.inviteImageView)
        inviteImageView.setOnClickListenerWithEffect {
            // Navigation uses the fragment's context and passes the InviteInfo under the same
            // "invite_info" key; the dialog is dismissed only after the click is tracked.
            ARouter.getInstance().build("/ui/TransferActivity")
                .withSerializable("invite_info", inviteInfo)
                .navigation(context)
            trackInviteClick()
            dismiss()
        }
    }

    private fun trackInviteClick() {
        var map = hashMapOf<String, String>()
        // The course value is a fixed string, so every click from this dialog reports the same
        // source.
        map["course"] = "首页"
        AnalyticsTracker.trackEvent(
            "click_invite",
            AnalyticsTracker.buildParams(map)
        )
    }


    private fun setupFriendList() {
        invitePersonAdapter = InvitePersonAdapter(requireContext(), true)
        requireView().findViewById<RecyclerView>(PoetryResources.ViewIds.friendRecyclerView).layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(PoetryResources.ViewIds.friendRecyclerView).adapter =
            invitePersonAdapter
        val data = arrayListOf<InviteUserInfo>()

        // Invitees come first, so placeholders fill only the trailing slots. For example, need_cnt
        // 3 with one invitee gives one real entry followed by two placeholders. If the invitees
        // already meet or exceed need_cnt, nothing is added and every invitee is shown.
        data.addAll(inviteInfo.invite.invitees)
        // 已邀请人数不足时用空位补齐
        if (data.size < inviteInfo.invite.need_cnt) {
            while (data.size < inviteInfo.invite.need_cnt) {
                data.add(InviteUserInfo(isPlaceholder = true))
            }
        }
        invitePersonAdapter.setData(data)
    }

    private fun bindTexts() {
        requireView().findViewById<FontTextView>(PoetryResources.ViewIds.tipTextView).text = inviteInfo.tips
        requireView().findViewById<FontTextView>(PoetryResources.ViewIds.inviteWordTextView).text = inviteInfo.desc
        requireView().findViewById<FontTextView>(PoetryResources.ViewIds.inviteTipTextView).text = inviteInfo.title
        // The sound starts after the texts are bound and plays until onPause releases the player.
        MediaUtil.playMp3("get_free_vip.mp3", 1)
    }

    override fun isFullScreen() = true

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
