// Stand-in for the ShanYan one-click login SDK's OpenLoginAuthListener (sign-in; not served by a
// registry): whether the authorisation page opened (code 1000 = opened).
package com.chuanglan.shanyan_sdk.listener;

public interface OpenLoginAuthListener {
    void getOpenLoginAuthStatus(int code, String result);
}
