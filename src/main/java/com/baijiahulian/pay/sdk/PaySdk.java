/*
 * The account and log flag go straight into BJPayConst, while the environment (TYPE_ONLINE unless
 * set) is kept here and reaches HttpClient, with the application context, only when init runs, so
 * it must be set before init.
 */
package com.baijiahulian.pay.sdk;

import android.content.Context;

import com.baijiahulian.pay.sdk.api.http.HttpClient;

/**
 * The pay SDK's set-up: the server environment, the app's pay account and logging, then init.
 */
public class PaySdk {
    private static BJPayConst.EnvironmentType environmentType = BJPayConst.EnvironmentType.TYPE_ONLINE;

    public static void setEnvironmentType(BJPayConst.EnvironmentType type) {
        environmentType = type;
    }

    public static void setAccount(int appType, String appSecret) {
        BJPayConst.appType = appType;
        BJPayConst.appSecret = appSecret;
    }

    public static void setLogEnable(boolean enable) {
        BJPayConst.debug = enable;
    }

    public static void init(Context context) {
        HttpClient.init(context.getApplicationContext(), environmentType);
    }
}
