// Stand-in for AndroidAutoSize (me.jessyan.autosize, JessYanCoding; not served by a registry).
// Rewrites the density of a Resources' DisplayMetrics so that the screen's width (or height) spans
// the design size in dp.
package me.jessyan.autosize;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.SparseArray;

public final class AutoSizeCompat {
    /** Computed values, keyed by design size, base side and screen size. */
    private static final SparseArray<DisplayMetricsInfo> mCache = new SparseArray<>();

    private AutoSizeCompat() {}

    /** Adapts with the global settings of {@link AutoSizeConfig}. */
    public static void autoConvertDensityOfGlobal(Resources resources) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        boolean onWidth = config.isBaseOnWidth();
        autoConvertDensity(resources, onWidth ? config.getDesignWidthInDp() : config.getDesignHeightInDp(), onWidth);
    }

    public static void autoConvertDensityBaseOnHeight(Resources resources, float designHeightInDp) {
        autoConvertDensity(resources, designHeightInDp, false);
    }

    public static void autoConvertDensity(Resources resources, float sizeInDp, boolean isBaseOnWidth) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int screen = isBaseOnWidth ? metrics.widthPixels : metrics.heightPixels;
        if (screen <= 0 || sizeInDp <= 0) return;
        int key = Float.floatToIntBits(sizeInDp) * 31 + (isBaseOnWidth ? 1 : 0) + screen * 7;
        DisplayMetricsInfo info = mCache.get(key);
        if (info == null) {
            DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
            float density = screen / sizeInDp;
            float fontScale = system.density > 0 ? system.scaledDensity / system.density : 1f;
            info = new DisplayMetricsInfo(density, (int) (density * 160), density * fontScale);
            mCache.put(key, info);
        }
        metrics.density = info.density;
        metrics.densityDpi = info.densityDpi;
        metrics.scaledDensity = info.scaledDensity;
    }
}
