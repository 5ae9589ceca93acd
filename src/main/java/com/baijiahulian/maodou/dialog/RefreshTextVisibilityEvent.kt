/*
 * Carries one flag: WeiXinScanDialogFragment shows its timeout tip when true and hides it
 * otherwise.
 */
package com.baijiahulian.maodou.dialog

class RefreshTextVisibilityEvent (private val isShow:Boolean){
    fun isShow():Boolean {
        return isShow
    }
}
