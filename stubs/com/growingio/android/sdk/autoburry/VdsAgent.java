// Stand-in for GrowingIO's auto-track agent (com.growingio.android:vds-android-agent), which no registry serves.
// Plain hooks: each call passes on to what it wraps, and nothing is recorded.
package com.growingio.android.sdk.autoburry;

public final class VdsAgent {
    private VdsAgent() {
    }

    /** Web view progress hooks around WebChromeClient.onProgressChanged: nothing to pass on. */
    public static void onProgressChangedStart(Object webView, int progress) {
    }

    public static void onProgressChangedEnd(Object webView, int progress) {
    }
}
