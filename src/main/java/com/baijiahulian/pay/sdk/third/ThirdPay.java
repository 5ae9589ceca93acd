/*
 * Static entry point that picks a payment channel by type and hands the purchase to it. Each call
 * fetches that channel's shared provider and calls its pay, which opens the channel's activity for
 * result under the given request code.
 */
package com.baijiahulian.pay.sdk.third;

import android.app.Activity;

import com.baijiahulian.pay.sdk.third.alipay.AlipayProvider;
import com.baijiahulian.pay.sdk.third.wx.WeixinProvider;

public class ThirdPay
{

    public enum PayType
    {
        PAY_WEIXIN, PAY_ALIPAY, PAY_UNION
    }

    private static final String TAG = ThirdPay.class.getSimpleName();

    /**
     * Same as the full overload, with no callback.
     */
    public static void pay(Activity activity, long purchaseId, float price, PayType payType, int requestCode)
    {
        pay(activity, purchaseId, price, payType, requestCode, null);
    }

    public static void pay(Activity activity, long purchaseId, float price, PayType payType, int requestCode, PayCallback callback)
    {
        PayProvider provider;
        switch (payType)
        {
            case PAY_WEIXIN:
                provider = WeixinProvider.getInstance(activity);
                break;
            case PAY_ALIPAY:
                provider = AlipayProvider.getInstance(activity);
                break;
            // PAY_UNION has no provider and lands here.
            default:
                throw new UnsupportedOperationException();
        }
        provider.pay(activity, purchaseId, price, requestCode, callback);
    }
}
