package com.baijiahulian.pay.sdk;

/**
 * The pay SDK's settings: the server environment, the pay types, and the account, token and key
 * values that every request carries.
 */
public class BJPayConst {

    public enum EnvironmentType {
        TYPE_TEST, TYPE_BETA, TYPE_ONLINE
    }

    /**
     * Pay types the cashier desk is asked for.
     */
    public enum BJPayType {
        WEIXINAPPPAY, ALIAPPPAY
    }

    /** Token from the pay server's login, sent as the gsxtoken header. */
    public static String payToken;
    /** The app user's own token, sent to login and (digested) as the gsxthird header. */
    public static String thirdToken;
    public static String userKey;
    /** Mobile number of the logged-in user, from the login response. */
    public static String mobile;
    public static String thirdPayRouter;
    /** Key of the app's pay account, signs every request. */
    public static String appSecret;
    public static int appType;
    public static boolean debug;
}
