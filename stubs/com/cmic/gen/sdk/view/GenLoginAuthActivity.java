// Stand-in for China Mobile's one-click auth page activity (com.cmic.gen.sdk; sign-in, not served by a
// registry). The app only checks whether a resumed activity is this page.
package com.cmic.gen.sdk.view;

import android.app.Activity;

public class GenLoginAuthActivity extends Activity {
}
