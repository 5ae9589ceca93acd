// Stand-in for the ShanYan one-click login SDK (sign-in; not served by a registry): the click callback of
// a custom view put on the SDK's authorisation page.
package com.chuanglan.shanyan_sdk.listener;

import android.content.Context;
import android.view.View;

public interface ShanYanCustomInterface {
    void onClick(Context context, View view);
}
