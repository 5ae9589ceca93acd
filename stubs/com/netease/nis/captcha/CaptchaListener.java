// Stand-in for the NetEase Yidun captcha SDK (com.netease.nis.captcha, sign-in; not on Maven Central):
// the listener the app implements to get the captcha's outcome.
package com.netease.nis.captcha;

public interface CaptchaListener {
    void onValidate(String result, String validate, String msg, String captchaType, String errorValidate);

    void onClose(Captcha.CloseType closeType);

    void onError(int code, String msg);

    void onCaptchaShow();
}
