/*
 * Unwraps BaseResponse into its data inside RxJava chains. A code other than "0" shows msg as a
 * toast. U0001 and E0004 log the user out, and every other non-"0" code fails the stream with
 * ApiException. Any transport popup is posted on EventBus before data is returned.
 */
package com.ixtavan.ei.common.http

import com.ixtavan.ei.common.http.exception.ApiException
import com.ixtavan.ei.common.utils.showToast
import com.ixtavan.ei.user.AuthManager
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import org.greenrobot.eventbus.EventBus

class ResultTransformer<T> : ObservableTransformer<BaseResponse<T>, T> {

    companion object {}

    override fun apply(upstream: Observable<BaseResponse<T>>): ObservableSource<T> {
        return upstream.map {
            if (it.code != "0") {
                showToast(it.msg)
                if (it.code == "U0005" || it.code == "U0007") {
                }
                if (it.code == "U0001" || it.code == "E0004") {
                    //退出登录
                    AuthManager.instance.logout()
                } else {
                    throw ApiException(it.code, it.msg)
                }
            }
            it.transport?.let { w ->
                EventBus.getDefault().post(CommonPopWindowEvent(w))
            }

            // Logout codes reach this check. For example, U0001 with null data still ends as
            // ApiException after logout.
            if (it.code != "0" && it.data == null) throw ApiException(it.code, it.msg)
            it.data
        }
    }

}
