/*
 * Asks a yes-or-no question and reports the answer through ResultListener: cancel gives false and
 * confirm gives true. Neither button dismisses the dialog, so whoever receives the result must
 * close it. If no listener is set when a button is tapped, the tap has no effect.
 */
package com.baijiahulian.maodou.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.baijiahulian.maodou.ui.widgets.FontTextView
import com.valdenix.maodou.poetry.PoetryResources.ViewIds
import com.valdenix.maodou.poetry.R

class CheckPushDialog : BaseDialogFragment<BaseViewModel>() {

    private var listener: ResultListener ?= null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The inflater passed in is not used; the layout is inflated from the context instead.
        // With attachToRoot true, inflate returns container rather than the new layout whenever
        // container is non-null.
        return LayoutInflater.from(context).inflate(R.layout.check_push_dialog, container, true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        initView()
    }

    /**
     * The click handlers read listener at tap time, so a listener set after the dialog is shown
     * still receives the result, and the most recent one wins.
     */
    fun setListener(listener: ResultListener) {
        this.listener = listener
    }

    private fun initView() {
        val cancel = view!!.findViewById<FontTextView>(ViewIds.cancel)
        cancel.setOnClickListenerWithEffect {
            listener?.onResult(false)
        }
        val confirm = view!!.findViewById<FontTextView>(ViewIds.confirm)
        confirm.setOnClickListenerWithEffect {
            listener?.onResult(true)
        }
    }

    /**
     * The dialog calls onResult once per button tap, so repeated taps deliver repeated results.
     */
    interface ResultListener {
        fun onResult(result: Boolean)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
