/*
 * WeChat Pay channel. After checking that WeChat is installed, the activity listens for a local
 * result broadcast, asks the server for prepay fields and sends them to WeChat as a PayReq. A
 * result can arrive in two ways: a broadcast on the local action, mapped by its code, or a server
 * query of the order status when the screen resumes after WeChat. Both paths end in one of the
 * base class's result methods, which finish the screen. Successful server replies that arrive
 * after finishing are ignored.
 */
package com.baijiahulian.pay.sdk.third.wx;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.baijiahulian.pay.sdk.AppResources;
import com.baijiahulian.pay.sdk.api.PayApi;
import com.baijiahulian.pay.sdk.api.http.ApiError;
import com.baijiahulian.pay.sdk.api.http.ResultCallback;
import com.baijiahulian.pay.sdk.api.model.PayOrderStatusModel;
import com.baijiahulian.pay.sdk.api.model.ThirdPayModel;
import com.baijiahulian.pay.sdk.util.Logger;
import com.baijiahulian.pay.sdk.third.PayCallback;
import com.baijiahulian.pay.sdk.third.ThirdPayActivity;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeixinPayActivity extends ThirdPayActivity
{

    private static final String TAG3 = WeixinPayActivity.class.getSimpleName();

    private IWXAPI api = null;

    private PayResultReceiver resultReceiver;

    /**
     * Guards against unregistering twice, since both onReceive and onDestroy unregister.
     */
    private boolean receiverRegistered;

    private LocalBroadcastManager broadcastManager;

    /**
     * Kept for the status query in onResume; it is 0 if the extra is missing.
     */
    private long purchaseId;

    /**
     * Counts onResume calls to skip. The first one follows onCreate, before WeChat has opened, so
     * only later resumes query the order status.
     */
    private int resumeSkipCount = 1;

    public static void start(Activity activity, long purchaseId, float price, int requestCode, PayCallback callback)
    {
        Intent intent = new Intent(activity, WeixinPayActivity.class);
        intent.putExtra("purchase_id", purchaseId);
        intent.putExtra("price", price);
        ThirdPayActivity.callback = callback;
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);

        purchaseId = getIntent().getLongExtra("purchase_id", 0);
       float price = getIntent().getFloatExtra("price", 0);

       // Client without an app id, used only to check that WeChat is installed.
       IWXAPI iwxapi = WXAPIFactory.createWXAPI(this, null);
       if (!iwxapi.isWXAppInstalled())
       {
           Logger.error(TAG3, "未安装微信");
           // Ends before the receiver is registered, so onDestroy skips unregistering because
           // receiverRegistered is still false.
           setErrorResult(1003023015, getString(AppResources.string.pay_sdk_pay_wx_not_installed));
           return;
       }

        registerResultReceiver();

        // With a configured app id the client is registered now; otherwise it is created once the
        // server reply supplies one.
        if (!TextUtils.isEmpty(WeixinConfig.appId)) {
            final String appId = WeixinConfig.appId;
            api = WXAPIFactory.createWXAPI(this, appId);
            api.registerApp(appId);
        }

        PayApi.thirdPay(this, purchaseId, price, "weixinpay", null, -1, new ResultCallback<ThirdPayModel>() {

            @Override
            public void onSuccess(ThirdPayModel result, int code) {
                Logger.debug(TAG3, "payForThird success");
                // The reply may arrive after the screen has finished; then neither onPayEnd nor
                // the WeChat request happens.
                if (isActivityDestroyed()) {
                    Logger.debug(TAG3, "payForThird success but activity is Destroyed!");
                    return;
                }
                if (callback != null) {
                    callback.onPayEnd();
                }
                ThirdPayModel.WeixinResult wxResult = result.data.query_weixin;
                if (wxResult == null) {
                    Logger.error(TAG3, "payForThird result == null");
                    setErrorResult(1003023008, getString(AppResources.string.pay_sdk_server_api_error));
                    return;
                }

                // Recreates and registers the client when none exists or the server's app id
                // differs from the configured one, and stores that id in WeixinConfig for later
                // payments.
                if (api == null || !TextUtils.equals(wxResult.appid, WeixinConfig.appId))
                {
                    WeixinConfig.appId = wxResult.appid;
                    api = WXAPIFactory.createWXAPI(WeixinPayActivity.this, wxResult.appid);
                    api.registerApp(wxResult.appid);
                }
                // Each signed field is copied from the server reply unchanged; WeChat then opens,
                // and the result returns by broadcast or on resume.
                PayReq req = new PayReq();
                req.appId = wxResult.appid;
                req.partnerId = wxResult.partnerid;
                req.prepayId = wxResult.prepayid;
                req.packageValue = wxResult.packageValue;
                req.nonceStr = wxResult.noncestr;
                req.timeStamp = wxResult.timestamp;
                req.sign = wxResult.sign;
                api.sendReq(req);
            }
            @Override
            public void onError(ApiError error, int code) {
                Logger.error(TAG3, "payForThird onFailed");
                if (callback != null) {
                    callback.onPayEnd();
                }
                setErrorResult(error.getCode(), error.getMessage());
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Example: onCreate and the first onResume take the count from 1 to 0; when the user
        // returns from WeChat, the second onResume finds 0 and queries.
        if (resumeSkipCount == 1)
        {
            resumeSkipCount--;
        } else
        {
            // onPayStart is called only here, before the status query, and onPayEnd follows in
            // either reply.
            if(callback != null){
                callback.onPayStart();
            }
            //查询支付结果
            PayApi.getPayOrderStatus(this, String.valueOf(purchaseId), new ResultCallback<PayOrderStatusModel>()
            {
                @Override
                public void onSuccess(PayOrderStatusModel payOrderStatusModel, int code)
                {
                    Logger.debug(TAG3, "getPayOrderStatus success");
                    if (isActivityDestroyed()) {
                        Logger.debug(TAG3, "getPayOrderStatus success but activity is Destroyed!");
                        return;
                    }
                    if (callback != null) {
                        callback.onPayEnd();
                    }
                    if (payOrderStatusModel != null && payOrderStatusModel.data != null)
                    {
                        Logger.debug(TAG3, "getPayOrderStatus success payOrderStatusModel != null");
                        // Status 0 ends as cancel and 1 as success; any other status, or a reply
                        // without data, ends as error -1 with the default failure text.
                        if (payOrderStatusModel.data.status == 0)
                        {
                            setCancelResult();
                        } else if (payOrderStatusModel.data.status == 1)
                        {
                            setSuccessResult();
                        } else{
                            setErrorResult(-1, "");
                        }
                    }else {
                        Logger.debug(TAG3, "getPayOrderStatus success payOrderStatusModel = null");
                        setErrorResult(-1, "");
                    }


                }

                @Override
                public void onError(ApiError error, int code)
                {
                    Logger.error(TAG3, "getPayOrderStatus onFailed");
                    if (callback != null) {
                        callback.onPayEnd();
                    }
                    // A null error leaves an empty message, which the base class replaces with the
                    // default failure text.
                    setErrorResult(-1, error != null ? error.getMessage() : "");

                }
            });
        }
    }

    @Override
    protected void onDestroy()
    {
        // Does nothing if onReceive already unregistered or registration never happened.
        unregisterResultReceiver();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean isActivityDestroyed() {
        // isDestroyed exists only from API 17, so older versions rely on isFinishing alone.
        if (isFinishing() || (Build.VERSION.SDK_INT >= 17 && isDestroyed())) {
            Logger.debug(TAG3, "getPayOrderStatus success but activity is Destroyed!");
            return true;
        }
        return false;
    }

    private void registerResultReceiver()
    {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        resultReceiver = new PayResultReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Only local broadcasts with this action reach the receiver; onReceive reads their code
        // and msg extras.
        intentFilter.addAction("com.baijiahulian.pay.wxpay");
        broadcastManager.registerReceiver(resultReceiver, intentFilter);
        receiverRegistered = true;
    }

    private void unregisterResultReceiver()
    {
        if (broadcastManager != null && receiverRegistered)
        {
            broadcastManager.unregisterReceiver(resultReceiver);
            receiverRegistered = false;
        }

    }

    public class PayResultReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            VdsAgent.onBroadcastReceiver(this, context, intent);
            int code = intent.getIntExtra("code", -1);
            String str = intent.getStringExtra("msg");
            // Unregistered on the first broadcast, so each registration handles at most one result
            // here.
            unregisterResultReceiver();

            Logger.debug(TAG3, "onReceive: code=" + code + ", str=" + str);

            // Code 0 ends as success, -2 as cancel, and -5 as an error with a fixed code and text.
            // Any other code, including a missing extra read as -1, ends as error -1 with the
            // broadcast's msg.
            switch (code)
            {
                case 0:
                    setSuccessResult();
                    break;
                case -2:
                    setCancelResult();
                    break;
                case -5:
                    setErrorResult(1003023016, getString(AppResources.string.pay_sdk_pay_wx_api_not_support));
                    break;
                default:
                    setErrorResult(-1, str);
                    break;

            }
        }
    }
}
