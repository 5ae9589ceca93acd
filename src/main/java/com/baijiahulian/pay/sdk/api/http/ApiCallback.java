/*
 * Receives a parsed result or an ApiError, plus the caller's request code.
 */
package com.baijiahulian.pay.sdk.api.http;

public interface ApiCallback<Result> {

    public void onSuccess(Result response, int requestCode);

    public void onError(ApiError error, int requestCode);
}
