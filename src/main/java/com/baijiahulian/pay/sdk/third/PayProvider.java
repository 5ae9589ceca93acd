/*
 * Entry point of one payment channel for starting payment of a purchase.
 */
package com.baijiahulian.pay.sdk.third;

import android.app.Activity;

public interface PayProvider
{
    void pay(Activity activity, long purchaseId, float price, int requestCode, PayCallback callback);
}
