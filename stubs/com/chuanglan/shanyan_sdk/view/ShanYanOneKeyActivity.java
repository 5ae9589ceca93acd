// Stand-in for the ShanYan one-click login SDK's authorisation page activity (sign-in; not served by a
// registry). The app only checks whether a resumed activity is this page.
package com.chuanglan.shanyan_sdk.view;

import android.app.Activity;

public class ShanYanOneKeyActivity extends Activity {
}
