// Stand-in for the NetEase Yidun captcha SDK (com.netease.nis.captcha, sign-in; not on Maven Central):
// only the ways a captcha can be closed, which the app's listener receives.
package com.netease.nis.captcha;

public final class Captcha {
    public enum CloseType {
        USER_CLOSE,
        UNDEFINE_CLOSE,
        VERIFY_SUCCESS_CLOSE
    }

    private Captcha() {
    }
}
