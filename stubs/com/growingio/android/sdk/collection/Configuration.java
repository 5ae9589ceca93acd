// Stand-in for GrowingIO's SDK configuration (com.growingio.android.sdk.collection.Configuration):
// analytics, not served by a registry. Keeps the settings the app chains; sends nothing.
package com.growingio.android.sdk.collection;

public class Configuration {
    boolean dataCollect = true;
    String channel;

    public Configuration trackAllFragments() { return this; }
    public Configuration disableDataCollect() { dataCollect = false; return this; }
    public Configuration setAndroidIdEnable(boolean enabled) { return this; }
    public Configuration setImeiEnable(boolean enabled) { return this; }
    public Configuration setGoogleAdIdEnable(boolean enabled) { return this; }
    public Configuration setOAIDEnable(boolean enabled) { return this; }
    public Configuration setReadClipBoardEnable(boolean enabled) { return this; }
    public Configuration setTestMode(boolean enabled) { return this; }
    public Configuration setDebugMode(boolean enabled) { return this; }
    public Configuration setChannel(String channel) { this.channel = channel; return this; }
}
