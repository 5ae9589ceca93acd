/*
 * Builds the parameter sets for the payment, cashier and order-status calls. Each call is sent
 * through HttpClient.request, so it first waits for a login, or starts one, when no token is
 * known. The cashier and status calls pass -1 as their request code.
 */
package com.baijiahulian.pay.sdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.baijiahulian.pay.sdk.BJPayConst;
import com.baijiahulian.pay.sdk.api.http.ApiCallback;
import com.baijiahulian.pay.sdk.api.http.HttpClient;
import com.baijiahulian.pay.sdk.api.http.HttpParams;
import com.baijiahulian.pay.sdk.api.model.CashierDeskModel;
import com.baijiahulian.pay.sdk.api.model.PayOrderStatusModel;
import com.baijiahulian.pay.sdk.api.model.ThirdPayModel;

public class PayApi {

    /**
     * 支付
     *
     * @param payMethod 支付方式
     * @param password  支付密码，为空时不提交
     */
    public static void thirdPay(Context context, long purchaseId, float money, String payMethod, String password, int requestCode, ApiCallback<ThirdPayModel> callback) {
        HttpParams params = HttpClient.newParams();
        params.put("purchase_id", purchaseId);
        // Goes through the Object overload, so the float is sent as String.valueOf(money), e.g.
        // 12.5f as "12.5".
        params.put("money", money);
        params.put("pay_method", payMethod);
        // A null or empty password is left out of the form entirely rather than sent blank.
        if (!TextUtils.isEmpty(password)) {
            params.put("pay_password", password);
        }
        params.put("thirdpay_router", BJPayConst.thirdPayRouter);

        HttpClient.request(context, ApiConfig.thirdPayUrl, params, requestCode, ThirdPayModel.class, callback);
    }

    public static void getCashierDesk(Context context, String token, String payType, ApiCallback<CashierDeskModel> callback) {
        HttpParams params = HttpClient.newParams();
        // The token argument is sent as the order number here, and as the purchase id in
        // getPayOrderStatus.
        params.put("order_number", token);
        params.put("pay_type", payType);
        HttpClient.request(context, ApiConfig.cashierUrl, params, -1, CashierDeskModel.class, callback);
    }

    public static void getPayOrderStatus(Context context, String token, ApiCallback<PayOrderStatusModel> callback) {
        HttpParams params = HttpClient.newParams();
        params.put("purchase_id", token);
        HttpClient.request(context, ApiConfig.purchaseUrl, params, -1, PayOrderStatusModel.class, callback);
    }

}
