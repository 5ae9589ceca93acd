package com.baijiahulian.pay.sdk;

import android.content.Context;

import com.baijiahulian.pay.sdk.api.PayApi;
import com.baijiahulian.pay.sdk.api.http.ApiCallback;
import com.baijiahulian.pay.sdk.api.model.CashierDeskModel;

/**
 * Course-order entry of the pay SDK: who pays (the user key and the app user's token, which the
 * pay server's login takes), then the cashier desk of one order.
 */
public class BJPangCourseManage {

    public static void setIdentify(String userKey, String thirdToken) {
        BJPayConst.userKey = userKey;
        BJPayConst.thirdToken = thirdToken;
    }

    /** Asks the cashier desk for the order, offering the given pay types (comma separated). */
    public static void getChooseOrderNumber(Context context, String orderNumber,
                                            ApiCallback<CashierDeskModel> callback,
                                            BJPayConst.BJPayType... payTypes) {
        StringBuilder types = new StringBuilder();
        for (BJPayConst.BJPayType type : payTypes) {
            if (types.length() > 0) {
                types.append(',');
            }
            types.append(type.name());
        }
        PayApi.getCashierDesk(context, orderNumber, types.toString(), callback);
    }
}
