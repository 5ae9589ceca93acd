/*
 * Rx helpers: ioToMain subscribes on the io scheduler and delivers items on the Android main
 * thread, and addTo registers a Disposable with a CompositeDisposable so they can all be disposed
 * together.
 */
package com.ixtavan.ei.common.animation

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * 响应式扩展函数
 */

/**
 * 统一调度：observeOn(AndroidSchedulers.mainThread())，subscribeOn(Schedulers.io())
 */
fun <T> Observable<T>.ioToMain(): Observable<T> =
    this.observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())

/**
 * Disposable 添加到 CompositeDisposable
 */
fun Disposable.addTo(d: CompositeDisposable) {
    d.add(this)
}
