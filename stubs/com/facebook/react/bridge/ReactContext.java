// Stand-in for React Native (com.facebook.react:react-native, whose JS engine needs native
// libraries and is not rebuilt here): the context of a running React instance: the current
// activity and the native modules it holds.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import androidx.annotation.Nullable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ReactContext extends ContextWrapper {
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private final List<NativeModule> modules = new ArrayList<>();

    public List<NativeModule> modulesList() {
        return modules;
    }

    public ReactContext(Context base) {
        super(base);
    }

    public void setCurrentActivity(@Nullable Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    @Nullable
    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    /** No JS engine runs here, so there is no JS module to call. */
    @Nullable
    public <T extends JavaScriptModule> T getJSModule(Class<T> type) {
        return null;
    }

    @Nullable
    public <T extends NativeModule> T getNativeModule(Class<T> type) {
        for (NativeModule module : modules) {
            if (type.isInstance(module)) return type.cast(module);
        }
        return null;
    }
}
