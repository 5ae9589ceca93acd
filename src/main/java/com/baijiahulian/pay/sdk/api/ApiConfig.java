/*
 * Holds the pay service endpoints and the session token. setEnvironment picks a base URL for the
 * chosen environment and builds every endpoint URL from it, so it has to run (HttpClient.init
 * calls it) before any endpoint field is read. The token is kept twice, in BJPayConst.payToken for
 * the running process and in PreferenceStore under a fixed key, and saveToken and clearToken
 * update both together.
 */
package com.baijiahulian.pay.sdk.api;

import com.baijiahulian.pay.sdk.BJPayConst;
import com.baijiahulian.pay.sdk.storage.PreferenceStore;

public class ApiConfig {

    /**
     * Stays on the test environment until setEnvironment replaces it.
     */
    public static BJPayConst.EnvironmentType environment = BJPayConst.EnvironmentType.TYPE_TEST;
    private static String baseUrl = "";

    public static String loginUrl;
    public static String daifuPayUrl;
    public static String thirdPayUrl;
    public static String cashierUrl;
    /**
     * Package-private, so only classes in this package, such as PayApi, can read it.
     */
    static String purchaseUrl;

    /**
     * Rebuilds all five endpoint URLs from the new base, e.g. loginUrl becomes that base followed
     * by auth/login.
     */
    public static void setEnvironment(BJPayConst.EnvironmentType environment) {
        ApiConfig.environment = environment;
        baseUrl = resolveBaseUrl(environment);
        loginUrl = baseUrl + "auth/login";
        daifuPayUrl = baseUrl + "order/getDaifuPayUrl";
        thirdPayUrl = baseUrl + "pay/thirdPay";
        cashierUrl = baseUrl + "zhifu/cashier";
        purchaseUrl = baseUrl + "order/getPurchase";
    }

    public static void saveToken(String token, long expireTime) {
        BJPayConst.payToken = token; //赋值token
        PreferenceStore.put("com.baijiahulian.pay.paytoken", token, expireTime);
    }

    /**
     * Reads only the stored copy, not BJPayConst.payToken; a missing entry comes back as an empty
     * string so callers can test it with isEmpty.
     */
    public static String getToken() {
        String token = PreferenceStore.get("com.baijiahulian.pay.paytoken");
        if (token == null) return "";
        return token;
    }

    public static void clearToken() {
        BJPayConst.payToken = "";
        PreferenceStore.remove("com.baijiahulian.pay.paytoken");
    }

    public static String resolveBaseUrl(BJPayConst.EnvironmentType environment) {
        String _env = "";
        switch (environment) {
            case TYPE_TEST:
                _env = "http://test-payapi.payservice.example/";
                break;

            case TYPE_BETA:
                _env = "https://beta-payapi.payservice.example/";
                break;

            case TYPE_ONLINE:
                _env = "https://payapi.payservice.example/";
                break;

        }
        return _env;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }
}
