package com.ixtavan.ei.common.rx

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

/**
 * For `retryWhen`: resubscribes after each error until maxRetries retries have been made, then
 * passes the last error on.
 */
class RetryFunction(private val maxRetries: Int) :
    Function<Observable<Throwable>, ObservableSource<*>> {

    override fun apply(errors: Observable<Throwable>): ObservableSource<*> {
        var retries = 0
        return errors.flatMap { error ->
            if (++retries <= maxRetries) Observable.just(retries) else Observable.error<Any>(error)
        }
    }
}
