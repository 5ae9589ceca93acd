/*
 * Provider for the WeChat channel, kept as one lazily created instance. Its pay starts
 * WeixinPayActivity for result, which stores the callback and passes purchase id and price as
 * extras.
 */
package com.baijiahulian.pay.sdk.third.wx;

import android.app.Activity;

import com.baijiahulian.pay.sdk.third.PayCallback;
import com.baijiahulian.pay.sdk.third.PayProvider;

public class WeixinProvider implements PayProvider {

    private static WeixinProvider instance;

    private WeixinProvider() {
    }

    public static PayProvider getInstance(Activity activity) {
        if (instance == null) {
            instance = new WeixinProvider();
        }
        return instance;
    }

    @Override
    public void pay(Activity activity, long purchaseId, float price, int requestCode, PayCallback callback) {
        WeixinPayActivity.start(activity, purchaseId, price, requestCode, callback);
    }
}
