package com.growingio.android.sdk.autoburry;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

/**
 * Stand-in for GrowingIO's auto-track agent (analytics; not served by any registry). The hooks the
 * code calls collect nothing here.
 */
public class VdsAgent {

    public static void onBroadcastReceiver(BroadcastReceiver receiver, Context context, Intent intent) {
    }

    public static void onSetViewVisibility(View view, int visibility) {
    }

    public static void onNewIntent(Activity activity, Intent intent) {
    }

    public static void onMenuItemClick(Object listener, MenuItem item) {
    }

    public static void handleClickResult(Boolean result) {
    }

    public static void onFragmentHiddenChanged(Object fragment, boolean hidden) {
    }

    public static void onFragmentPause(Object fragment) {
    }

    public static void onFragmentResume(Object fragment) {
    }

    public static void setFragmentUserVisibleHint(Object fragment, boolean isVisibleToUser) {
    }

    /** Web view progress hooks around WebChromeClient.onProgressChanged. */
    public static void onProgressChangedStart(Object webView, int progress) {
    }

    public static void onProgressChangedEnd(Object webView, int progress) {
    }

    /** Called after the web view's own setWebChromeClient; GrowingIO would hook the page here. */
    public static void setWebChromeClient(Object webView, Object client) {
    }

    /** Called after the web view's own loadDataWithBaseURL; GrowingIO would track the page here. */
    public static void loadDataWithBaseURL(Object webView, String baseUrl, String data, String mimeType,
            String encoding, String historyUrl) {
    }

    public static void showDialogFragment(Object dialogFragment, Object fragmentManager, String tag) {
    }

    public static void showToast(Toast toast) {
    }

    public static void onClick(Object listener, View view) {
    }

    /** The click hook of a lambda click listener. */
    public static void lambdaOnClick(View view) {
    }

    public static void loadUrl(Object webView, String url) {
    }

    public static void showDialog(Object dialog) {
    }

    public static void onNotify(Object notificationManager, String tag, int id, Object notification) {
    }

    public static void onServiceStartCommand(Object service, Intent intent, int flags, int startId) {
    }

    public static void onPendingIntentGetBroadcastBefore(Context context, int requestCode, Intent intent, int flags) {
    }

    public static void onPendingIntentGetBroadcastAfter(Context context, int requestCode, Intent intent, int flags, Object pendingIntent) {
    }
}
