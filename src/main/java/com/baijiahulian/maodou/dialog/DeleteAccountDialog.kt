/*
 * Asks the user to confirm account deletion and reports the choice through ResultListener: cancel
 * reports false and confirm reports true. The dialog never dismisses itself, so the listener
 * decides what happens next. With no listener set, both taps do nothing.
 */
package com.baijiahulian.maodou.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.valdenix.maodou.poetry.R
import kotlinx.android.synthetic.main.delete_account_dialog.*

class DeleteAccountDialog: BaseDialogFragment<BaseViewModel>() {

    var listener: ResultListener? = null

    interface ResultListener {
        fun onResult(confirmed: Boolean)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = LayoutInflater.from(context)
        .inflate(R.layout.delete_account_dialog, container, true)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        cancel.setOnClickListenerWithEffect {
            // Reads the property once into a local, so the null-safe call below works on a single,
            // stable value.
            val listener = listener
            listener?.onResult(false)
        }
        confirm.setOnClickListenerWithEffect {
            val listener = listener
            listener?.onResult(true)
        }
    }

    // Unlike the other dialogs in this package, this one is not shown full screen.
    override fun isFullScreen(): Boolean = false

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
