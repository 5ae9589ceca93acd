/*
 * Hands a mini-program invite share to ShareUtil on the first resume and closes itself on the next
 * resume. Invite details arrive as a serialized InviteInfo under invite_info in the intent.
 * Without that extra, the default-constructed InviteInfo is used.
 */
package com.baijiahulian.maodou.ui

import android.os.Bundle
import com.ixtavan.ei.common.base.BaseActivity
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.learntools.model.InviteInfo
import com.baijiahulian.maodou.utils.ShareUtil
import com.valdenix.maodou.poetry.R

class TransferActivity : BaseActivity() {

    /**
     * Set on the first onResume and checked on every later one, so the share is only started once.
     */
    private var resumedOnce = false
    private var inviteInfo = InviteInfo()

    override fun getLayoutId(): Int {
        return R.layout.activity_transfer
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadInviteInfo()
    }

    private fun loadInviteInfo() {
        val serializable = intent?.extras?.getSerializable("invite_info")
        if (serializable != null) {
            // A value stored under invite_info that is not an InviteInfo makes this cast throw.
            inviteInfo = serializable as InviteInfo
        }
    }

    override fun onResume() {
        super.onResume()

        // The second resume closes the screen
        if (resumedOnce) {
            finish()
            return
        }
        resumedOnce = true

        // Values are joined as-is into the query string; a null userInfo2 puts the text null after
        // avatarUrl=.
        val url: String = "pages/help/help?" + "source=app" +
                "&inviteUid=" + AuthManager.instance.uid +
                "&avatarUrl=" + AuthManager.instance.userInfo2?.avatarUrl +
                "&sharePicBookName=" + inviteInfo.invite.share_pic_book_name +
                "&sharePicBookEnName=" + inviteInfo.invite.share_pic_book_en_name +
                "&shareCover=" + inviteInfo.invite.share_cover +
                "&sharePicBookId=" + inviteInfo.invite.share_pic_book_id

        ShareUtil.shareMiniProgram(
            inviteInfo.invite.share_tip.title,
            "",
            inviteInfo.invite.share_tip.imgUrl,
            url
        )
    }
}
