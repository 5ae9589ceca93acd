/*
 * Error consumer for the save request: shows a save-failure toast and prints the stack trace.
 */
package com.baijiahulian.maodou.ui

import com.ixtavan.ei.common.utils.showToast
import io.reactivex.functions.Consumer

object SaveErrorHandler : Consumer<Throwable> {

  override fun accept(t: Throwable?) {
    showToast("保存数据失败，请检查网络后重试")
    t?.printStackTrace()
  }
}
