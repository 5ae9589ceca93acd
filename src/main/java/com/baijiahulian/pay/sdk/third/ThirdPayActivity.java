/*
 * Base screen for a third-party payment that ends by returning one of three results to the
 * activity that started it. A subclass's start method sets the static callback before launch.
 * While it is null, the screen uses a dialog style and shows its own progress bar; otherwise the
 * bar is hidden. Each result method clears the callback, sets the result and finishes.
 */
package com.baijiahulian.pay.sdk.third;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.baijiahulian.pay.sdk.AppResources;
import com.baijiahulian.pay.sdk.util.Logger;
import com.baijiahulian.pay.sdk.ui.BaseActivity;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class ThirdPayActivity extends BaseActivity
{

    private static final String TAG = ThirdPayActivity.class.getSimpleName();

    /**
     * Shared by all instances; it is set before launch and cleared by each result method, so a
     * later payment started without a callback sees null.
     */
    public static PayCallback callback;

    @Override
    public Resources.Theme getTheme()
    {
        Resources.Theme theme = super.getTheme();
        if (callback == null)
        {
            theme.applyStyle(AppResources.style.PaySdkAppDialog, true);
        }
        return theme;
    }

    @Override
    protected int getLayoutId()
    {
        return AppResources.layout.activity_pay_sdk_third_pay;
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        if (callback == null)
        {
            View view = findViewById(AppResources.id.activity_pay_sdk_third_pay_progress_bar);
            view.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(view,View.VISIBLE);
        } else
        {
            View view = findViewById(AppResources.id.activity_pay_sdk_third_pay_progress_bar);
            view.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(view,View.GONE);
        }
    }

    /**
     * 支付成功
     */
    protected void setSuccessResult()
    {
        Logger.debug(TAG, "setSuccessResult");
        callback = null;
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 取消支付
     */
    protected void setCancelResult()
    {
        Logger.debug(TAG, "setCancelResult");
        callback = null;
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * 支付错误
     *
     * @param code 错误码
     * @param msg  错误信息
     */
    protected void setErrorResult(int code, String msg)
    {
        Logger.debug(TAG, "setErrorResult: code=" + code + ", msg=" + msg);
        callback = null;
        Intent intent = new Intent();
        intent.putExtra("code", code);
        // A null or empty message falls back to the generic failure string, so the caller always
        // finds a text in the msg extra.
        intent.putExtra("msg", TextUtils.isEmpty(msg) ? getString(AppResources.string.pay_sdk_pay_result_fail) : msg);
        // RESULT_FIRST_USER sets errors apart from OK and cancel; the code extra carries the
        // specific error.
        setResult(RESULT_FIRST_USER, intent);
        finish();
    }
}
