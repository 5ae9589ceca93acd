// Stand-in for AndroidAutoSize (me.jessyan.autosize, JessYanCoding; not served by a registry).
package me.jessyan.autosize;

/** Global settings: the design size in dp and whether the global adaptation follows the width. */
public final class AutoSizeConfig {
    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();
    private final ExternalAdaptManager externalAdaptManager = new ExternalAdaptManager();
    private boolean baseOnWidth = true;
    // The app's landscape design: 375 dp high, as AutoSizeFixUtil adapts it, and 667 dp wide.
    private int designWidthInDp = 667;
    private int designHeightInDp = 375;
    private int screenWidth;

    private AutoSizeConfig() {}

    public static AutoSizeConfig getInstance() { return INSTANCE; }

    public ExternalAdaptManager getExternalAdaptManager() { return externalAdaptManager; }

    public boolean isBaseOnWidth() { return baseOnWidth; }

    public int getDesignWidthInDp() { return designWidthInDp; }

    public int getDesignHeightInDp() { return designHeightInDp; }

    public int getScreenWidth() { return screenWidth; }

    /** The screen width in px that adaptation divides by the design width. */
    public void setScreenWidth(int screenWidth) { this.screenWidth = screenWidth; }

    private onAdaptListener adaptListener;
    private int screenHeight;

    public AutoSizeConfig setBaseOnWidth(boolean baseOnWidth) { this.baseOnWidth = baseOnWidth; return this; }

    /** Heard before and after each activity is adapted. */
    public AutoSizeConfig setOnAdaptListener(onAdaptListener listener) { adaptListener = listener; return this; }

    public onAdaptListener getOnAdaptListener() { return adaptListener; }

    public void setScreenHeight(int screenHeight) { this.screenHeight = screenHeight; }

    public int getScreenHeight() { return screenHeight; }
}
