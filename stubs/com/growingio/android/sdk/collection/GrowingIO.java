// Stand-in for the GrowingIO analytics SDK (com.growingio.android.sdk.collection; analytics): tags a view
// with the content name its clicks would be reported under. Nothing is collected or sent.
package com.growingio.android.sdk.collection;

import android.view.View;

public final class GrowingIO {
    private GrowingIO() {
    }

    public static void setViewContent(View view, String content) {
        view.setContentDescription(content);
    }
}
