// Stand-in for ShanYan one-key login (com.chuanglan.shanyan_sdk.OneKeyLoginManager): a sign-in SDK
// not served by a registry. Without the carrier service it reports that init failed, so the app
// falls back to its other login ways.
package com.chuanglan.shanyan_sdk;

import android.content.Context;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

public class OneKeyLoginManager {
    /** The SDK's code for a failed init (1022 is success). */
    public static final int INIT_FAILED = 1023;
    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();

    public static OneKeyLoginManager getInstance() { return INSTANCE; }

    public void init(Context context, String appId, InitListener listener) {
        if (listener != null) listener.getInitStatus(INIT_FAILED, "one-key login is not available");
    }

    private ShanYanUIConfig portraitConfig;
    private ShanYanUIConfig landscapeConfig;

    public void setAuthThemeConfig(ShanYanUIConfig portrait, ShanYanUIConfig landscape) {
        portraitConfig = portrait;
        landscapeConfig = landscape;
    }

    /** The authorisation page cannot open without the carrier service: the same failure code. */
    public void openLoginAuth(boolean autoFinish, OpenLoginAuthListener openListener, OneKeyLoginListener loginListener) {
        if (openListener != null) openListener.getOpenLoginAuthStatus(INIT_FAILED, "one-key login is not available");
    }

    public void finishAuthActivity() { }

    /** Drops the page look it was given, as the app does when its screen closes. */
    public void clearScripCache(Context context) {
        portraitConfig = null;
        landscapeConfig = null;
    }
}
