// Stand-in for ShanYan one-key login (com.chuanglan.shanyan_sdk.OneKeyLoginManager): a sign-in SDK
// not served by a registry. Without the carrier service it reports that init failed, so the app
// falls back to its other login ways.
package com.chuanglan.shanyan_sdk;

import android.content.Context;
import com.chuanglan.shanyan_sdk.listener.InitListener;

public class OneKeyLoginManager {
    /** The SDK's code for a failed init (1022 is success). */
    public static final int INIT_FAILED = 1023;
    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();

    public static OneKeyLoginManager getInstance() { return INSTANCE; }

    public void init(Context context, String appId, InitListener listener) {
        if (listener != null) listener.getInitStatus(INIT_FAILED, "one-key login is not available");
    }

    /** Closes the one-key login page; this stand-in never opens one, so there is nothing to close. */
    public void finishAuthActivity() {
    }
}
