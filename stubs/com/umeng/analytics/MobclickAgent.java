// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent): not on Maven Central. Keeps the
// signed-in account; sends nothing.
package com.umeng.analytics;

public class MobclickAgent {
    private static volatile String account;

    public static void onProfileSignIn(String id) { account = id; }

    public static String getAccount() { return account; }
}
