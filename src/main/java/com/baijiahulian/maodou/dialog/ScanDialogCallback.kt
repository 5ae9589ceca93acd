/*
 * Declares a single callback, onAction, with no arguments and no result.
 */
package com.baijiahulian.maodou.dialog

interface ScanDialogCallback {

    fun onAction()
}
