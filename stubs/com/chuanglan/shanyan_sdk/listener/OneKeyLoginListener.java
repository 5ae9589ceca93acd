// Stand-in for the ShanYan one-click login SDK's OneKeyLoginListener (sign-in; not served by a registry):
// the result of a one-click login (code 1000 = success, result = JSON with the token).
package com.chuanglan.shanyan_sdk.listener;

public interface OneKeyLoginListener {
    void getOneKeyLoginStatus(int code, String result);
}
