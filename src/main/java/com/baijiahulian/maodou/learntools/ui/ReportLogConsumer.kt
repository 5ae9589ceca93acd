/*
 * RxJava consumer that logs each emitted value's string form under RECITE_TAG.
 */
package com.baijiahulian.maodou.learntools.ui

import com.ixtavan.ei.common.utils.LoganUtils

import io.reactivex.functions.Consumer

object ReportLogConsumer : Consumer<Any> {
    override fun accept(t: Any) {
        LoganUtils.logDebug("RECITE_TAG", t.toString())
    }
}
