/*
 * Abstraction through which callers obtain the radio list as an Observable.
 */
package com.baijiahulian.maodou.radio.model

import io.reactivex.Observable

/**
 *  电台列表
 */

interface RadioListRepository {
    fun getRadioList(): Observable<RadioInfo>
}
