// Stand-in for React Native (com.facebook.react:react-native, whose JS engine needs native
// libraries and is not rebuilt here): the view a React application renders into. Starting it
// starts the instance; with no JS engine nothing is drawn in it.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {
    private String moduleName;
    private ReactInstanceManager manager;
    private Bundle appProperties;

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager manager, String moduleName, Bundle initialProperties) {
        this.moduleName = moduleName;
        this.manager = manager;
        this.appProperties = initialProperties;
        manager.start();
    }

    public void unmountReactApplication() {
        moduleName = null;
    }

    public ReactInstanceManager getReactInstanceManager() {
        return manager;
    }

    public Bundle getAppProperties() {
        return appProperties;
    }

    public String getModuleName() {
        return moduleName;
    }
}
