/*
 * Sends form-encoded, signed POST requests to the pay service with OkHttp and delivers parsed
 * results on the main thread. init must run first, because it sets the endpoints, the shared
 * OkHttpClient, the application context used for error strings and the main-thread Handler.
 * request passes through ensureLogin, which queues the call and starts a single login when no
 * token is in memory or storage; when that login ends, every queued call is either re-sent through
 * doPost or failed with the login's error. doPost adds the common fields, signs, enqueues and
 * records the Call under its Context, so cancelRequests can cancel all calls of a screen that is
 * going away.
 */
package com.baijiahulian.pay.sdk.api.http;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baijiahulian.common.util.StringUtil;
import com.baijiahulian.pay.sdk.AppResources;
import com.baijiahulian.pay.sdk.BJPayConst;
import com.baijiahulian.pay.sdk.api.ApiConfig;
import com.baijiahulian.pay.sdk.api.AuthApi;
import com.baijiahulian.pay.sdk.api.model.BaseResultModel;
import com.baijiahulian.pay.sdk.api.model.LoginModel;
import com.baijiahulian.pay.sdk.util.Logger;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpClient {

    private static final String TAG = HttpClient.class.getSimpleName();

    private static OkHttpClient okHttpClient;
    private static Context appContext;
    private static Handler mainHandler;
    /**
     * True while a login started by ensureLogin is outstanding; further callers only queue behind
     * it instead of starting a second login.
     */
    private static boolean loginInProgress = false;

    /**
     * Calls grouped by the Context that started them. Each key is a fresh WeakReference, which
     * compares by identity, so lookups walk the keys and compare get() with the Context instead of
     * calling get on the map.
     */
    private static Map<WeakReference<Context>, LinkedList<Call>> requestsByContext = new HashMap<>();
    /**
     * Requests held back while a login runs; the login callback in ensureLogin drains the queue
     * and then clears it.
     */
    private static LinkedList<PendingRequest> pendingRequests = new LinkedList<>();

    public static void init(final Context context, BJPayConst.EnvironmentType environment) {
        HttpClient.appContext = context;
        ApiConfig.setEnvironment(environment);
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Logger.log(TAG, message);
            }
        });
        // Full request and response bodies are logged only when BJPayConst.debug is set.
        HttpLoggingInterceptor.Level level = BJPayConst.debug ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE;
        interceptor.setLevel(level);

        okHttpClient = new OkHttpClient.Builder().addInterceptor(interceptor).build();
        mainHandler = new Handler(Looper.getMainLooper());
    }


    public static HttpParams newParams() {
        return new MapHttpParams();
    }

    /**
     * Gated entry point that returns without sending when ensureLogin has queued the call; the
     * queued call is sent later from the login callback.
     */
    public static <Result extends BaseResultModel> void request(Context context, String url, HttpParams params, int requestCode, Class<Result> responseClass,
                                                                ApiCallback<Result> callback) {
        if (!ensureLogin(context, url, params, requestCode, responseClass, callback)) {
            return;
        }
        doPost(context, url, params, requestCode, responseClass, callback);
    }

    /**
     * Returns true when a token is available and the caller may send now. The in-memory token is
     * tried first, then the stored one, which is copied into BJPayConst.payToken so doPost signs
     * with it. With neither, the call is queued, but only if it has a callback, so a call without
     * one is dropped rather than sent, and false is returned; the first such call also starts the
     * login, while later ones only wait in the queue.
     */
    public static <Result extends BaseResultModel> boolean ensureLogin(Context context, String url, HttpParams params, int requestCode,
                                                                       Class<Result> responseClass, ApiCallback<Result> callback) {
        if (StringUtil.isEmpty(BJPayConst.payToken)) {
            BJPayConst.payToken = ApiConfig.getToken();
            if (StringUtil.isEmpty(BJPayConst.payToken)) {
                if (!loginInProgress) {
                    loginInProgress = true;

                    if (callback != null) {
                        PendingRequest request = new PendingRequest();
                        request.context = context;
                        request.url = url;
                        request.params = params;
                        request.requestCode = requestCode;
                        request.responseClass = responseClass;
                        request.callback = callback;
                        pendingRequests.add(request);
                    }

                    // The login uses the triggering call's context and request code. AuthApi saves
                    // the new token before this success callback runs, so the re-sent calls are
                    // signed with it.
                    AuthApi.login(context, requestCode, new ResultCallback<LoginModel>() {

                        @Override
                        public void onSuccess(LoginModel model, int requestCode) {
                            // Cleared first, so calls arriving from now on go through the token
                            // check again instead of joining a queue that is about to be drained.
                            loginInProgress = false;
                            retryPending();
                        }

                        @Override
                        public void onError(ApiError error, int requestCode) {
                            loginInProgress = false;
                            failPending(error, requestCode);
                        }

                        private void retryPending() {
                            if (pendingRequests.size() > 0) {
                                for (PendingRequest pendingRequest : pendingRequests) {
                                    // Re-sent with doPost directly, skipping ensureLogin, so a
                                    // retried call is never queued a second time.
                                    doPost(pendingRequest.context, pendingRequest.url, pendingRequest.params,
                                            pendingRequest.requestCode, pendingRequest.responseClass, pendingRequest.callback);
                                }
                                pendingRequests.clear();
                            }
                        }

                        private void failPending(ApiError error, int requestCode) {
                            if (pendingRequests.size() > 0) {
                                // A failed login is reported to each queued caller with the
                                // login's error but with that caller's own request code.
                                for (PendingRequest pendingRequest : pendingRequests) {
                                    if (pendingRequest.callback != null) {
                                        //noinspection unchecked
                                        dispatch(false, pendingRequest.callback, null, error, pendingRequest.requestCode);
                                    }
                                }
                                pendingRequests.clear();
                            }
                        }
                    });
                } else {
                    if (callback != null) {
                        PendingRequest request = new PendingRequest();
                        request.context = context;
                        request.url = url;
                        request.params = params;
                        request.requestCode = requestCode;
                        request.responseClass = responseClass;
                        request.callback = callback;
                        pendingRequests.add(request);
                    }
                }
                return false;
            }
        }
        return true;
    }

    public static <Result extends BaseResultModel> void doPost(Context context, String url, HttpParams params, int requestCode, final Class<Result> responseClass,
                                                               final ApiCallback<Result> callback) {
        // The common fields are added to the caller's HttpParams before signing, so they are
        // covered by the signature and the caller's object is modified; gsxtime is in whole
        // seconds.
        params.put("gsxtime", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("gsxplatform", "android-" + Build.VERSION.SDK_INT);
        params.put("gsxdeviceid", "");
        params.put("gsxlng", 0);
        params.put("gsxlat", 0);

        String sign = "";
        // sign throws NullPointerException when params are null or the URL is empty.
        try {
            sign = sign(url, BJPayConst.appSecret, BJPayConst.payToken, params);
        } catch (NullPointerException e) {
            // the request is sent with an empty signature
        }

        final Request.Builder builder = new Request.Builder();
        builder.url(url);
        addHeaders(builder, sign);
        builder.post(buildFormBody(params));
        Request okRequest = builder.build();
        Call call = okHttpClient.newCall(okRequest);
        // OkHttp runs these callbacks on its own worker threads; dispatch moves each result to the
        // main thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ApiError error;
                // An unknown host, a timeout or a refused connection becomes code 800 with the
                // network-error text; any other IOException, including one from a cancelled call,
                // becomes 900.
                if (e instanceof UnknownHostException || e instanceof SocketTimeoutException ||
                        e instanceof ConnectException) {
                    error = new ApiError(800, appContext.getString(AppResources.string.pay_sdk_network_error));
                } else {
                    error = new ApiError(900, appContext.getString(AppResources.string.pay_sdk_unknown_error));
                }
                dispatch(false, callback, null, error, requestCode);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(appContext, call, response, requestCode, responseClass, callback);
            }
        });

        // Only calls with a non-null Context are recorded, so calls started without one cannot be
        // cancelled through cancelRequests(Context).
        if (context != null) {
            LinkedList<Call> contextRequests = new LinkedList<>();
            WeakReference<Context> contextWeakReference = new WeakReference<>(context);
            boolean hasContext = false;
            for (WeakReference<Context> key : requestsByContext.keySet()) {
                if (context == key.get()) {
                    hasContext = true;
                    contextRequests = requestsByContext.get(key);
                    break;
                }
            }

            // The WeakReference made above becomes the key only when no existing key matched this
            // Context.
            if (!hasContext) {
                contextRequests = new LinkedList<>();
                requestsByContext.put(contextWeakReference, contextRequests);
            }
            contextRequests.add(call);
        }
    }


    /**
     * Turns an HTTP response into exactly one callback. A non-2xx status reports the HTTP code and
     * reason phrase; otherwise the body is parsed with Gson into responseClass, a result code of 0
     * counts as success and any other code is reported with the server-error text. A body that
     * cannot be read or parsed gives code 501, and so does an empty body, since Gson returns null
     * for it and reading its code throws.
     */
    @SuppressWarnings("unchecked")
    protected static <Result extends BaseResultModel> void handleResponse(Context context, Call call, Response response, int requestCode, Class<Result> responseClass, final ApiCallback<Result> callback) {
        if (!response.isSuccessful()) {
            response.close();
            dispatch(false, callback, null, new ApiError(response.code(), response.message()), requestCode);
            return;
        }
        if (response.body() == null) {
            dispatch(false, callback, null, new ApiError(response.code(), context.getString(AppResources.string.pay_sdk_server_api_error)), requestCode);
            return;
        }
        try {
            // string() reads the whole body and closes it.
            String body = response.body().string();
            Gson gson = new Gson();
            BaseResultModel model = gson.fromJson(body, responseClass);
            if (model.code == 0) {
                dispatch(true, callback, (Result) model, null, requestCode);
            } else {
                dispatch(false, callback, null, new ApiError(model.code, context.getString(AppResources.string.pay_sdk_server_api_error)), requestCode);
            }
        } catch (Exception e) {
            dispatch(false, callback, null, new ApiError(501, context.getString(AppResources.string.pay_sdk_server_api_error)), requestCode);
        }
    }

    /**
     * Posts one callback to the main looper; the null check runs there, so a null callback is
     * simply skipped.
     */
    private static <Result extends BaseResultModel> void dispatch(boolean success, final ApiCallback<Result> callback, final Result model,
                                                                  final ApiError error, final int requestCode) {
        if (success) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSuccess(model, requestCode);
                    }
                }
            });
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError(error, requestCode);
                    }
                }
            });
        }
    }

    /**
     * A null Context cancels the calls of every recorded Context that is still alive; otherwise
     * only the given Context's calls are cancelled and its entry is removed.
     */
    public static void cancelRequests(Context context) {
        if (context == null) {
            HttpClient.cancelAll();
        } else {
            HttpClient.cancelRequestsFor(context);
        }
    }

    private static void cancelRequestsFor(Context context) {
        try {
            for (WeakReference<Context> key : requestsByContext.keySet()) {
                if (context == key.get()) {
                    LinkedList<Call> pendingList = requestsByContext.remove(key);
                    if (pendingList != null && pendingList.size() > 0) {
                        for (Call call : pendingList) {
                            call.cancel();
                        }
                    }
                    // Leaving the loop right after remove keeps the key-set iterator from being
                    // used after the map has changed.
                    break;
                }
            }
        } catch (Exception e) {
        }
    }

    private static void cancelAll() {
        if (requestsByContext.size() > 0) {
            try {
                // iterate over a copy, cancelRequestsFor removes entries from the map
                for (WeakReference<Context> key : new ArrayList<>(requestsByContext.keySet())) {
                    // Entries whose Context has been garbage-collected are skipped and stay in the
                    // map.
                    Context context = key.get();
                    if (context != null) {
                        HttpClient.cancelRequests(context);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Adds each parameter as a form field; null or empty params give an empty form body.
     */
    private static RequestBody buildFormBody(HttpParams params) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null && params.getParams() != null && params.getParams().size() > 0) {
            for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        return builder.build();
    }

    /**
     * Builds the gsxsign value. The URL is cut down to the part after the base URL (loginUrl gives
     * auth/login) and added as pay_url, then all parameters are sorted by key and joined as
     * key#encodedValue, separated by commas. For example, {b: "x y", a: "1"} sent to thirdPayUrl
     * gives a#1,b#x%20y,pay_url#pay%2FthirdPay. That string is digested inside token=T,values=...,
     * and the result is digested again with a comma and the app secret appended.
     */
    protected static String sign(String url, String appSecret, String token, HttpParams params) {
        if (params == null) {
            throw new NullPointerException("HttpParams must not be null!");
        }
        if (StringUtil.isEmpty(url)) {
            throw new NullPointerException("Request Url must not be null!");
        }

        String pay_url = "";
        // A null secret or token is signed as an empty string rather than failing.
        if (appSecret == null) {
            appSecret = "";
        }
        if (token == null) {
            token = "";
        }

        // When the base URL occurs in url, only the text after it is kept; otherwise the whole url
        // is signed.
        int index = url.indexOf(ApiConfig.getBaseUrl());
        if (index >= 0) {
            pay_url = url.substring(index + ApiConfig.getBaseUrl().length());
        } else {
            pay_url = url.substring(0);
        }
        // Copied so that adding pay_url does not change the params sent in the form body.
        Map<String, String> reqParams = new HashMap<String, String>(params.getParams());
        reqParams.put("pay_url", pay_url);

        List<String> keyList = new ArrayList<String>(reqParams.keySet());
        Collections.sort(keyList, new Comparator() {
            @Override
            public int compare(Object o, Object t1) {
                return compareStrings((String) o, (String) t1);
            }

            private int compareStrings(String left, String right) {
                return left.compareTo(right);
            }
        });

        StringBuilder paramsb = new StringBuilder();

        try {
            for (int i = 0; i < keyList.size(); i++) {
                String key = keyList.get(i);
                String value = (String) reqParams.get(key);
                // URLEncoder output is adjusted so that spaces become %20 rather than +, and * and
                // ~ are percent-encoded.
                paramsb.append(",").append(key).append("#")
                        .append(URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("~", "%7E"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Keeps substring(1) below from failing when nothing was appended.
        if (paramsb.length() == 0) {
            paramsb.append(",");
        }
        String part1 = String.format("token=%s,values=%s", token, paramsb.substring(1));
        part1 = StringUtil.digest(part1);
        String hightPart = String.format("%s,%s", part1, appSecret);

        return StringUtil.digest(hightPart);
    }


    /**
     * gsxtoken is always sent, and is empty when no token is held; the other headers carry the
     * signature, a digest of the third-party token and the app type.
     */
    protected static void addHeaders(Request.Builder builder, String sign) {
        if (!TextUtils.isEmpty(BJPayConst.payToken)) {
            builder.addHeader("gsxtoken", BJPayConst.payToken);
        } else {
            builder.addHeader("gsxtoken", "");
        }
        builder.addHeader("gsxsign", sign);
        builder.addHeader("gsxthird", StringUtil.digest(BJPayConst.thirdToken));
        builder.addHeader("gsxapptype", String.valueOf(BJPayConst.appType));
    }


    /**
     * Holds the arguments of a call held back during login; raw types let calls of any result type
     * share one queue.
     */
    private static class PendingRequest {
        public Context context;
        public String url;
        public HttpParams params;
        public int requestCode;
        @SuppressWarnings("FieldCanBeLocal")
        public Class responseClass;
        public ApiCallback callback;
    }

}
