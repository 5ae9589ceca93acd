// Stand-in for GrowingIO's tracker (com.growingio.android.sdk.collection.GrowingIO): analytics, not
// served by a registry. Holds the user id, channel and people variables in memory; sends nothing.
package com.growingio.android.sdk.collection;

import android.app.Application;
import android.view.View;
import java.util.HashMap;
import java.util.Map;

public class GrowingIO {
    private static final GrowingIO INSTANCE = new GrowingIO();
    private boolean dataCollect = true;
    private String userId;
    private String channel;
    private final Map<String, Object> peopleVariables = new HashMap<>();

    public static GrowingIO getInstance() { return INSTANCE; }

    public static GrowingIO startWithConfiguration(Application application, Configuration configuration) {
        INSTANCE.dataCollect = configuration.dataCollect;
        INSTANCE.channel = configuration.channel;
        return INSTANCE;
    }

    /** Tags a view with the content it shows (the SDK reports it with the view's clicks). */
    public static void setViewContent(View view, String content) {
        if (view != null) view.setContentDescription(content);
    }

    public GrowingIO enableDataCollect() { dataCollect = true; return this; }
    public GrowingIO setAndroidIdEnable(boolean enabled) { return this; }
    public GrowingIO setImeiEnable(boolean enabled) { return this; }
    public GrowingIO setChannel(String channel) { this.channel = channel; return this; }
    public GrowingIO setUserId(String userId) { this.userId = userId; return this; }
    public GrowingIO clearUserId() { userId = null; return this; }
    public GrowingIO setPeopleVariable(String key, Object value) { peopleVariables.put(key, value); return this; }
    public String getUserId() { return userId; }
}
