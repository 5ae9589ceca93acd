// Stand-in for AndroidAutoSize (me.jessyan.autosize, JessYanCoding; not served by a registry).
package me.jessyan.autosize;

/** The adapted density values for one (design size, base side, screen size) combination. */
public class DisplayMetricsInfo {
    final float density;
    final int densityDpi;
    final float scaledDensity;

    public DisplayMetricsInfo(float density, int densityDpi, float scaledDensity) {
        this.density = density;
        this.densityDpi = densityDpi;
        this.scaledDensity = scaledDensity;
    }

    @Override
    public String toString() {
        return "DisplayMetricsInfo{density=" + density + ", densityDpi=" + densityDpi + ", scaledDensity=" + scaledDensity + "}";
    }
}
