// Stand-in for the JsBridge library's answer interface (com.github.lzyzsd:jsbridge), which no registry serves.
package com.github.lzyzsd.jsbridge;

/** Carries one answer (or one JS response) across the bridge. */
public interface CallBackFunction {
    void onCallBack(String data);
}
