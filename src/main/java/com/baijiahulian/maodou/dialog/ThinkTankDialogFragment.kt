/*
 * Shows a full-screen image loaded with Glide, plus a close button that dismisses the dialog; the
 * caller passes the image address in the fragment arguments under the key "url".
 */
package com.baijiahulian.maodou.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.bumptech.glide.Glide
import com.valdenix.maodou.poetry.R

class ThinkTankDialogFragment : BaseDialogFragment<BaseViewModel>() {
    companion object {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false, so the inflated layout itself is returned and the fragment
        // attaches it.
        return LayoutInflater.from(context).inflate(R.layout.fragment_thinktank_dialog, container, false)
    }

    override fun isFullScreen(): Boolean {
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Glide is bound to the hosting activity, so the load follows that activity's lifecycle
        // rather than this fragment's.
        Glide.with(requireActivity())
            .load(arguments?.getString("url"))
            .into(requireView().findViewById<ImageView>(R.id.img))
        requireView().findViewById<ImageView>(R.id.closeImgBtn).setOnClickListenerWithoutEffect {
            dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
