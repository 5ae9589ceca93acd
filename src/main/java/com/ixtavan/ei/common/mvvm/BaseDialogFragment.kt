/*
 * Base dialog fragment that creates a fragment-scoped ViewModel once its view exists and can
 * switch to a transparent full-screen window. When the dialog is dismissed, it reports this and
 * the request code to a weakly held listener. It also disposes Rx subscriptions and clears input
 * method references on destroy. Order matters: the style is set before super.onCreate, and
 * mViewModel exists only from onViewCreated onward.
 */
package com.ixtavan.ei.common.mvvm

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.ei.common.R
import com.ixtavan.ei.common.utils.ClassUtils
import com.ixtavan.ei.common.utils.InputMethodLeakUtils
import com.ixtavan.ei.common.utils.LoganUtils
import com.growingio.android.sdk.autoburry.VdsAgent
import java.lang.ref.WeakReference

/**
 * desc   : 自定义DialogFragment基类（附带ViewModel功能），自行解决解除订阅,以及关于Dialog := Fragment的问题
 */
abstract class BaseDialogFragment<VM : BaseViewModel> : DialogFragment() {

    companion object {}

    /**
     * 是否全屏展示
     */
    open fun isFullScreen() = false

    var dismissListener: TitleBarClickListener? = null
        get() = field

    /**
     * Assigned in onViewCreated; reading it earlier throws UninitializedPropertyAccessException.
     */
    protected lateinit var mViewModel: VM
    /**
     * Weak, so the dialog never keeps the listener alive; once it is collected, dismissals go
     * unreported.
     */
    private var dialogResultListenerRef: WeakReference<DialogClickListener>? = null

    protected val disposables = io.reactivex.disposables.CompositeDisposable()

    /**
     * Stays -1 unless a subclass sets it, and is passed back unchanged in the dismiss callback.
     */
    private var dialogRequestCode: Int = -1

    protected fun setDialogRequestCode(requestCode: Int) {
        this.dialogRequestCode = requestCode
    }

    fun setDialogResultListener(dialogResultListener: DialogClickListener?) {
        // A null argument leaves any previously set listener in place rather than clearing it.
        dialogResultListener?.let { dialogResultListenerRef = WeakReference(it) }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        if (isFullScreen()) {
            // Style 0 means the normal dialog style; it is applied before super.onCreate so the
            // full-screen theme is in place before the dialog is built.
            setStyle(0, R.style.Custom_Dialog_FullScreen)
        }
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isFullScreen()) {
            configureWindow()
        }
        dialog?.setCanceledOnTouchOutside(false)//防误触
        mViewModel = createViewModel()
    }

    @Suppress("UNCHECKED_CAST")
    private fun createViewModel(): VM {
        val vmCls = ClassUtils.getViewModelClass<VM>(this.javaClass)
        // When a subclass returns a factory, the ViewModel is built through it, so constructor
        // arguments can be supplied.
        return if (getViewModelFactory() == null) ViewModelProvider(this).get(vmCls)
        else ViewModelProvider(this, getViewModelFactory()!!).get(vmCls)
    }

    open fun getViewModelFactory(): ViewModelProvider.Factory? {
        return null
    }

    private fun configureWindow() {
        dialog?.window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        LoganUtils.logDebug("BaseDialogFragment", "onDismissListener:$dialogResultListenerRef ${dialogResultListenerRef?.get()}")
        if (dialogResultListenerRef != null && dialogResultListenerRef?.get() != null) {
            dialogResultListenerRef?.get()?.onClick(dialogRequestCode, dialog)
        }
    }

    override fun dismiss() {
        // Dismissing with state loss allowed avoids the IllegalStateException a normal commit
        // throws after the host saved its state.
        this.dismissAllowingStateLoss()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Showing is silently skipped after state is saved, since the fragment transaction would
        // otherwise throw.
        if (manager.isStateSaved) return
        super.show(manager, tag)
        VdsAgent.showDialogFragment(this, manager, tag)
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
        InputMethodLeakUtils.clearInputMethodLeak(requireActivity())
    }
}
