/*
 * Empty abstract ApiCallback base, used by HttpClient's login callback.
 */
package com.baijiahulian.pay.sdk.api.http;

public abstract class ResultCallback<Result> implements ApiCallback<Result> {


}
