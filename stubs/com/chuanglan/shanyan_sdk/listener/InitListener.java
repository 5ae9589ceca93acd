// Stand-in for the ShanYan one-click login SDK's InitListener (sign-in; not served by a registry).
package com.chuanglan.shanyan_sdk.listener;

public interface InitListener {
    void getInitStatus(int code, String result);
}
