// Stand-in for AndroidAutoSize (me.jessyan.autosize, JessYanCoding; not served by a registry).
package me.jessyan.autosize;

/** Global settings: the design size in dp and whether the global adaptation follows the width. */
public final class AutoSizeConfig {
    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();
    private final ExternalAdaptManager externalAdaptManager = new ExternalAdaptManager();
    private boolean baseOnWidth = true;
    private int designWidthInDp = 375;
    private int designHeightInDp = 667;

    private AutoSizeConfig() {}

    public static AutoSizeConfig getInstance() { return INSTANCE; }

    public ExternalAdaptManager getExternalAdaptManager() { return externalAdaptManager; }

    public boolean isBaseOnWidth() { return baseOnWidth; }

    public int getDesignWidthInDp() { return designWidthInDp; }

    public int getDesignHeightInDp() { return designHeightInDp; }
}
