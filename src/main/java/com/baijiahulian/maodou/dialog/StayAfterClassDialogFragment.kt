/*
 * Shows a full-screen exit prompt that plays an audio clip when it opens and routes its buttons to
 * the dialog's dismissListener. The leave button calls onLeftClick and the think button calls
 * onRightClick, while the close image dismisses the dialog directly.
 */
package com.baijiahulian.maodou.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.ui.widgets.FontTextView
import com.baijiahulian.maodou.utils.MediaUtil
import com.valdenix.maodou.poetry.R

class StayAfterClassDialogFragment : BaseDialogFragment<BaseViewModel>() {
    companion object {}
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return LayoutInflater.from(context).inflate(R.layout.fragment_stay_after_class_dialog, container, true)
    }

    override fun isFullScreen(): Boolean {
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LoganUtils.logDebug("StayAfterClassDialogFragment", "onViewCreated")
        initListener()
        MediaUtil.playMp3("exit_course.mp3", 1)
    }

    /**
     * The leave and think buttons do not dismiss the dialog themselves, so closing on those paths
     * is left to the listener. If no listener is set, taps on them do nothing because of the safe
     * calls.
     */
    private fun initListener() {
        requireView().findViewById<FontTextView>(R.id.leaveBtn).setOnClickListenerWithEffect {
            dismissListener?.onLeftClick(it)
        }
        requireView().findViewById<ImageView>(R.id.closeImageView).setOnClickListenerWithEffect {
            dismiss()
        }
        requireView().findViewById<FontTextView>(R.id.thinkBtn).setOnClickListenerWithEffect {
            dismissListener?.onRightClick(it)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
