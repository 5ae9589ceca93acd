/*
 * Exchanges the host app's third-party token, app type and user key for a pay session token. The
 * request goes straight through HttpClient.doPost rather than HttpClient.request, so it does not
 * pass the login gate itself, which is what lets HttpClient.ensureLogin call it. On success the
 * mobile number and token are stored before the caller's callback runs.
 */
package com.baijiahulian.pay.sdk.api;

import android.content.Context;

import com.baijiahulian.pay.sdk.BJPayConst;
import com.baijiahulian.pay.sdk.api.http.ApiCallback;
import com.baijiahulian.pay.sdk.api.http.ApiError;
import com.baijiahulian.pay.sdk.api.http.HttpClient;
import com.baijiahulian.pay.sdk.api.http.HttpParams;
import com.baijiahulian.pay.sdk.api.model.LoginModel;

public class AuthApi {

    public static void login(Context context, final int requestCode, final ApiCallback<LoginModel> callback) {
        final HttpParams params = HttpClient.newParams();
        params.put("third_token", BJPayConst.thirdToken);
        params.put("app_type", BJPayConst.appType);
        params.put("user_key", BJPayConst.userKey);
        HttpClient.doPost(context, ApiConfig.loginUrl, params, requestCode, LoginModel.class, new ApiCallback<LoginModel>() {

            @Override
            public void onSuccess(LoginModel model, int reqCode) {
                BJPayConst.mobile = model.data.mobile;
                // The expiry is reduced by 30, clamped at zero and multiplied by 1000; an
                // expire_time of 7200 is stored as 7170000, and one of 20 as 0.
                ApiConfig.saveToken(model.data.token, Math.max(0L, model.data.expire_time - 30L) * 1000L);
                if (callback != null) {
                    callback.onSuccess(model, reqCode);
                }
            }

            @Override
            public void onError(ApiError error, int reqCode) {
                if (callback != null) {
                    callback.onError(error, reqCode);
                }
            }
        });
    }
}
