/*
 * Listener the pay activities call around their server requests for a payment.
 */
package com.baijiahulian.pay.sdk.third;

public interface PayCallback
{
    void onPayStart();

    void onPayEnd();
}
