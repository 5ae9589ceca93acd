/*
 * Alipay channel. The activity is launched with a purchase id and price, asks the server for an
 * order string, then hands it to the Alipay SDK's PayTask on a background thread. The SDK's result
 * string comes back to the main thread through the handler, which maps its status to the base
 * class's success, cancel or error result. A failed server request ends the screen with that
 * error's code and message.
 */
package com.baijiahulian.pay.sdk.third.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.baijiahulian.pay.sdk.api.PayApi;
import com.baijiahulian.pay.sdk.api.http.ApiError;
import com.baijiahulian.pay.sdk.api.http.ResultCallback;
import com.baijiahulian.pay.sdk.api.model.ThirdPayModel;
import com.baijiahulian.pay.sdk.util.Logger;
import com.baijiahulian.pay.sdk.third.PayCallback;
import com.baijiahulian.pay.sdk.third.ThirdPayActivity;

public class AlipayActivity extends ThirdPayActivity
{

    private static final String TAG2 = AlipayActivity.class.getSimpleName();


    public static void start2(Activity activity, long purchaseId, float price, int requestCode, PayCallback callback)
    {
        Intent intent = new Intent(activity, AlipayActivity.class);
        intent.putExtra("purchase_id", purchaseId);
        intent.putExtra("price", price);
        // Stored statically before launch, so the new instance's getTheme and onCreate already see
        // it.
        ThirdPayActivity.callback = callback;
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Bound to the thread that creates the activity, so handleMessage runs on the UI thread and
     * may finish the activity.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            Logger.debug(TAG2, "handleMessage: msg.what=" + msg.what);
            switch (msg.what)
            {
                case 1:

                    PayResult payResult = new PayResult((String) msg.obj);
                    String memo = payResult.getMemo();
                    String resultStatus = payResult.getResultStatus();
                    // Statuses 9000 and 8000 both count as success and 6001 as cancel; any other
                    // status ends as error -1 with the memo as message, or the default failure
                    // text if the memo is empty.
                    if (TextUtils.equals(resultStatus, "9000"))
                    {
                        setSuccessResult();
                    } else if (TextUtils.equals(resultStatus, "8000"))
                    {
                        setSuccessResult();
                    } else if (TextUtils.equals(resultStatus, "6001"))
                    {
                        setCancelResult();
                    } else
                    {
                        setErrorResult(-1, memo);
                    }
            }
        }
    };

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);

        final long purchaseId = getIntent().getLongExtra("purchase_id", 0);
        float price = getIntent().getFloatExtra("price", 0);
        // Sends the channel name alipay with the purchase; the reply's data.query is the order
        // string given to PayTask.
        PayApi.thirdPay(this, purchaseId, price, "alipay", null, -1, new ResultCallback<ThirdPayModel>()
        {

            @Override
            public void onSuccess(final ThirdPayModel result, int code)
            {
                Logger.debug(TAG2, "payForThird success");
                if (callback != null)
                {
                    callback.onPayEnd();
                }
                // PayTask.pay blocks until the user leaves the Alipay flow, so it runs off the
                // main thread and posts its result string as message 1.
                Runnable payRunnable = new Runnable()
                {

                    @Override
                    public void run()
                    {
                        PayTask alipay = new PayTask(AlipayActivity.this);
                        if (result != null && result.data != null && result.data.query != null)
                        {
                            String res = alipay.pay(result.data.query, true);
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = res;
                            handler.sendMessage(msg);
                            Logger.debug(TAG2, "payForThird sendMessage");
                        }
                    }
                };

                Thread payThread = new Thread(payRunnable);
                payThread.start();

            }

            @Override
            public void onError(ApiError error, int code)
            {
                Logger.error(TAG2, "payForThird onFailed");
                if (callback != null)
                {
                    callback.onPayEnd();
                }
                // Reports the server error's own code and message; an empty message becomes the
                // default failure text.
                setErrorResult(error.getCode(), error.getMessage());
            }
        });
    }

}
