/*
 * An empty completion Action used when reporting phone info.
 */
package com.baijiahulian.maodou.ui

import io.reactivex.functions.Action

object ReportPhoneCompleteAction : Action {
    override fun run() {
    }

}
