/*
 * Declares the Retrofit GET endpoint that fetches a user's radio list by uid as an RxJava
 * Observable.
 */
package com.baijiahulian.maodou.radio.model

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface RadioApi {
    @GET("/api/feihua/v2/course/radio/userRadio")
    fun getUserRadio(@Query("uid") uid: String):Observable<RadioRespone>
}
