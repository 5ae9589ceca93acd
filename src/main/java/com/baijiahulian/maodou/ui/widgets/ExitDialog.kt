/*
 * Shows a two-button prompt dialog: the exit_dialog layout on a transparent window, which stays
 * open on outside taps unless the builder says otherwise. ExitDialogBuilder collects texts and
 * listeners through chained with… calls. create() then builds the dialog first, so its content
 * view exists, and writes each non-empty value into the view found by id. Click handlers on the
 * confirm and cancel views pass the built dialog to the matching listener.
 */
package com.baijiahulian.maodou.ui.widgets

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.SpannableString
import android.text.TextUtils
import android.util.TypedValue
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.valdenix.maodou.poetry.PoetryResources.ViewIds
import com.valdenix.maodou.poetry.R

class ExitDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {
    init {
        // Runs during construction, so findViewById works as soon as the constructor returns,
        // which create() relies on.
        initDialog()
    }

    private fun initDialog() {
        // A transparent window background lets only the layout's own drawing show instead of the
        // theme's window background.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.exit_dialog)
        // Only a starting value, since create() overwrites it with the builder's cancelable.
        setCanceledOnTouchOutside(false)
    }

    /**
     * Receives the dialog that create() built when the cancel view is clicked.
     */
    interface CancelListener {
        fun onCancel(dialog: Dialog?)
    }

    interface ConfirmListener {
        fun onConfirm(dialog: Dialog?)
    }

    class ExitDialogBuilder(private val context: Context) {
        private var title: String? = null
        private var content: String? = null
        private var contentSpannable: SpannableString? = null
        private var textSize = 0f
        private var confirmText: String? = null
        private var cancelText: String? = null
        /**
         * Readable from outside, but set only through withConfirmListener.
         */
        var confirmListener: ConfirmListener? = null
            private set
        var cancelListener: CancelListener? = null
            private set
        private var cancelable = false
        
        private var paddingLeft = 0
        private var paddingTop = 0
        private var paddingRight = 0
        private var paddingBottom = 0
        
        private var hasPadding = false

        fun withConfirmListener(confirmListener: ConfirmListener): ExitDialogBuilder {
            this.confirmListener = confirmListener
            return this
        }

        fun withCancelListener(cancelListener: CancelListener): ExitDialogBuilder {
            this.cancelListener = cancelListener
            return this
        }

        fun withTitle(title: String): ExitDialogBuilder {
            this.title = title
            return this
        }

        fun withContent(content: String): ExitDialogBuilder {
            this.content = content
            return this
        }

        fun withConfirmText(confirmText: String): ExitDialogBuilder {
            this.confirmText = confirmText
            return this
        }

        fun withCancelText(cancelText: String): ExitDialogBuilder {
            this.cancelText = cancelText
            return this
        }
        

        fun create(): ExitDialog {
            val exitDialog = ExitDialog(context, R.style.ExitDialogStyle)
            if (hasPadding) {
                exitDialog.findViewById<FontTextView>(ViewIds.subTitle).setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
            }
            
            // TextUtils.isEmpty treats null and "" alike, so an unset title leaves whatever text
            // the layout defines.
            if (!TextUtils.isEmpty(title)) {
                exitDialog.findViewById<FontTextView>(ViewIds.title)?.apply {
                    text = title
                }
            }
            // Plain content wins, and contentSpannable is used only when content is null or empty;
            // both go to the subTitle view.
            if (!TextUtils.isEmpty(content)) {
                exitDialog.findViewById<FontTextView>(ViewIds.subTitle)?.apply {
                    text = content
                }
            } else if (!TextUtils.isEmpty(contentSpannable)) {
                exitDialog.findViewById<FontTextView>(ViewIds.subTitle)?.apply {
                    text = contentSpannable
                }
            }
            
            // textSize is in pixels and is applied only when positive, so the default 0 keeps the
            // layout's size.
            if (textSize > 0) {
                exitDialog.findViewById<FontTextView>(ViewIds.subTitle)?.apply {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                }
            }

            if (!TextUtils.isEmpty(confirmText)) {
                exitDialog.findViewById<FontTextView>(ViewIds.confirm).apply {
                    text = confirmText
                }
            }
            if (!TextUtils.isEmpty(cancelText)) {
                exitDialog.findViewById<FontTextView>(ViewIds.cancel).apply {
                    text = cancelText
                }
            }
            if (cancelListener != null) {
                exitDialog.findViewById<FontTextView>(ViewIds.cancel)?.let {
                    // The lambda reads cancelListener at click time, not at create time, so a
                    // later withCancelListener on the same builder changes what this dialog calls.
                    it.setOnClickListenerWithEffect { cancelListener!!.onCancel(exitDialog) }
                }
            }
            if (confirmListener != null) {
                exitDialog.findViewById<FontTextView>(ViewIds.confirm)?.let {
                    it.setOnClickListenerWithEffect { confirmListener!!.onConfirm(exitDialog) }

                }
            }
            // Replaces the false set in initDialog; cancelable starts false, so by default outside
            // taps do nothing.
            exitDialog.setCanceledOnTouchOutside(cancelable)
            return exitDialog
        }

    }
}
