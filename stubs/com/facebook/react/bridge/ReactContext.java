// Stand-in for React Native (com.facebook.react:react-native, whose JS engine needs native
// libraries and is not rebuilt here): the context of a running React instance: the current
// activity, the native modules it holds and the calls made to its JS modules.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import androidx.annotation.Nullable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class ReactContext extends ContextWrapper {
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private final List<NativeModule> modules = new ArrayList<>();
    private final List<Object> jsCalls = new ArrayList<>();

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

    /** The first argument of each call made to a JS module (an event's name), in order. */
    public List<Object> jsCalls() {
        return jsCalls;
    }

    /** No JS engine runs here: a JS module's calls are kept in jsCalls for the page that would take them. */
    @SuppressWarnings("unchecked")
    public <T extends JavaScriptModule> T getJSModule(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            jsCalls.add(args[0]);
            return null;
        });
    }

    @Nullable
    public <T extends NativeModule> T getNativeModule(Class<T> type) {
        for (NativeModule module : modules) {
            if (type.isInstance(module)) return type.cast(module);
        }
        return null;
    }
}
