// Stand-in for the JsBridge library's handler interface (com.github.lzyzsd:jsbridge), which no registry serves.
package com.github.lzyzsd.jsbridge;

/** Takes one message of the bridge: its data and the function that sends the answer back. */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
