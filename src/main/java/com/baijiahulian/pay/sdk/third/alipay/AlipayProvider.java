/*
 * Provider for the Alipay channel, kept as one lazily created instance. Its pay starts
 * AlipayActivity for result, which stores the callback and passes purchase id and price as extras.
 */
package com.baijiahulian.pay.sdk.third.alipay;

import android.app.Activity;

import com.baijiahulian.pay.sdk.third.PayCallback;
import com.baijiahulian.pay.sdk.third.PayProvider;

public class AlipayProvider implements PayProvider {

    private static AlipayProvider instance;

    private AlipayProvider() {
    }

    public static PayProvider getInstance(Activity activity) {
        if (instance == null) {
            instance = new AlipayProvider();
        }
        return instance;
    }

    @Override
    public void pay(Activity activity, long purchaseId, float price, int requestCode, PayCallback callback) {
        AlipayActivity.start2(activity, purchaseId, price, requestCode, callback);
    }
}
