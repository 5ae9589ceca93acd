// Stand-in for React Native (com.facebook.react:react-native, whose JS engine needs native
// libraries and is not rebuilt here): the manager of a React instance. No JS engine runs here:
// the instance keeps its packages' native modules and follows the host activity's lifecycle,
// and a back press goes straight to the host's default handler.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import androidx.annotation.Nullable;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
    private final ReactApplicationContext context;
    private final List<ReactPackage> packages;
    private LifecycleState state;
    private DefaultHardwareBackBtnHandler backHandler;
    private boolean started;

    ReactInstanceManager(Builder builder) {
        context = new ReactApplicationContext(builder.application);
        context.setCurrentActivity(builder.activity);
        packages = builder.packages;
        state = builder.initialState;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Builds the packages' native modules; the first root view to start does this. */
    void start() {
        if (started) return;
        started = true;
        for (ReactPackage p : packages) {
            context.modulesList().addAll(p.createNativeModules(context));
        }
    }

    /** Null while no root view has started the instance. */
    @Nullable
    public ReactContext getCurrentReactContext() {
        return started ? context : null;
    }

    public LifecycleState getLifecycleState() {
        return state;
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler handler) {
        context.setCurrentActivity(activity);
        backHandler = handler;
        state = LifecycleState.RESUMED;
    }

    public void onHostPause(Activity activity) {
        state = LifecycleState.BEFORE_RESUME;
    }

    public void onHostDestroy(Activity activity) {
        context.setCurrentActivity(null);
        backHandler = null;
        state = LifecycleState.BEFORE_CREATE;
    }

    /** Drops the instance's native modules; a later root view builds them again. */
    public void destroy() {
        context.setCurrentActivity(null);
        context.modulesList().clear();
        started = false;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onBackPressed() {
        if (backHandler != null) backHandler.invokeDefaultOnBackPressed();
    }

    public static class Builder {
        Application application;
        Activity activity;
        final List<ReactPackage> packages = new ArrayList<>();
        LifecycleState initialState = LifecycleState.BEFORE_CREATE;

        public Builder setApplication(Application application) { this.application = application; return this; }
        public Builder setCurrentActivity(Activity activity) { this.activity = activity; return this; }
        public Builder setBundleAssetName(String name) { return this; }
        public Builder setJSMainModulePath(String path) { return this; }
        public Builder addPackages(List<ReactPackage> list) { packages.addAll(list); return this; }
        public Builder setUseDeveloperSupport(boolean enabled) { return this; }
        public Builder setNativeModuleCallExceptionHandler(NativeModuleCallExceptionHandler handler) { return this; }
        public Builder setInitialLifecycleState(LifecycleState state) { initialState = state; return this; }
        public ReactInstanceManager build() { return new ReactInstanceManager(this); }
    }
}
