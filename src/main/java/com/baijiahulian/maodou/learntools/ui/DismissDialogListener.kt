/*
 * Dialog confirm listener that only dismisses the dialog it is given.
 */
package com.baijiahulian.maodou.learntools.ui

import android.app.Dialog

import com.baijiahulian.maodou.ui.widgets.ExitDialog

class DismissDialogListener :ExitDialog.ConfirmListener{
    override fun onConfirm(dialog: Dialog?) {
        dialog?.dismiss()
    }

}
