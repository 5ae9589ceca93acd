package com.ixtavan.ei.common.rx

import io.reactivex.Observable
import io.reactivex.functions.Function

/**
 * For retryWhen: resubscribes after each error until maxRetries retries are spent, then passes the
 * last error on.
 */
class RetryFunction(private val maxRetries: Int) : Function<Observable<Throwable>, Observable<Any>> {
    private var retryCount = 0

    override fun apply(errors: Observable<Throwable>): Observable<Any> =
        errors.flatMap { error ->
            if (++retryCount <= maxRetries) Observable.just<Any>(error) else Observable.error<Any>(error)
        }
}
