// Stand-in for React Native (com.facebook.react:react-native, whose JS engine needs native
// libraries and is not rebuilt here): the list of autolinked packages, generated at build time;
// this app links none.
package com.facebook.react;

import android.app.Application;
import java.util.ArrayList;

public class PackageList {
    public PackageList(Application application) {
    }

    public ArrayList<ReactPackage> getPackages() {
        return new ArrayList<>();
    }
}
