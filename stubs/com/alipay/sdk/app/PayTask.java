package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (billing; no registry serves it). No payment can be made
 * here: every pay ends as the user cancelling it (resultStatus 6001), never as paid.
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * @return Alipay's result string for the order string orderInfo: always cancelled
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
