// Stand-in for the GrowingIO auto-track agent (com.growingio.android.sdk.autoburry.VdsAgent; analytics
// SDK not served by a registry). Plain stand-in: the hooks the code calls record nothing.
package com.growingio.android.sdk.autoburry;

import android.view.View;
import android.widget.Toast;

public final class VdsAgent {
    private VdsAgent() {}

    public static void onFragmentHiddenChanged(Object fragment, boolean hidden) {}

    public static void onFragmentPause(Object fragment) {}

    public static void onFragmentResume(Object fragment) {}

    public static void setFragmentUserVisibleHint(Object fragment, boolean isVisibleToUser) {}

    public static void onSetViewVisibility(View view, int visibility) {}

    public static void showDialogFragment(Object dialogFragment, Object fragmentManager, String tag) {}

    public static void showToast(Toast toast) {}
}
