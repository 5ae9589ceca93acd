// Stand-in for AndroidAutoSize's AutoSize (me.jessyan.autosize, not served by a registry):
// adapts an Activity's density through AutoSizeCompat.
package me.jessyan.autosize;

import android.app.Activity;

public final class AutoSize {
    private AutoSize() {}

    public static void autoConvertDensity(Activity activity, float sizeInDp, boolean isBaseOnWidth) {
        AutoSizeCompat.autoConvertDensity(activity.getResources(), sizeInDp, isBaseOnWidth);
    }

    public static void autoConvertDensityBaseOnHeight(Activity activity, float designHeightInDp) {
        AutoSizeCompat.autoConvertDensityBaseOnHeight(activity.getResources(), designHeightInDp);
    }
}
