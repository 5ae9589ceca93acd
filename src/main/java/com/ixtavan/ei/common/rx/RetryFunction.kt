package com.ixtavan.ei.common.rx

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

/**
 * For retryWhen: resubscribes after each error until maxRetries retries have been made, then
 * passes the last error on.
 */
class RetryFunction(private val maxRetries: Int) : Function<Observable<Throwable>, ObservableSource<*>> {

    private var retryCount = 0

    override fun apply(errors: Observable<Throwable>): ObservableSource<*> =
        errors.flatMap { error ->
            if (++retryCount <= maxRetries) Observable.just(retryCount) else Observable.error<Any>(error)
        }
}
