/*
 * Wraps a show or hide flag, exposed read-only through isShow.
 */
package com.baijiahulian.maodou.dialog

class ShowStateEvent(private var isShow: Boolean){
    fun isShow(): Boolean {
        return isShow
    }
}
