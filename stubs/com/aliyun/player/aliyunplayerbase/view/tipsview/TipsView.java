// Stand-in for TipsView of the Aliyun player SDK's demo module (com.aliyun.sdk.android:AliyunPlayer,
// not served by a registry): the tip overlay over the player, reduced to its click callbacks and the
// error tip it last showed.
package com.aliyun.player.aliyunplayerbase.view.tipsview;

import android.content.Context;
import android.widget.FrameLayout;

public class TipsView extends FrameLayout {

    public interface OnTipClickListener {
        void onContinuePlay();

        void onStopPlay();

        void onRetryPlay(String errorCode);

        void onReplay();

        void onRefreshSts();

        void onWait();

        void onExit();
    }

    private OnTipClickListener listener;
    private String errorCode;
    private String errorMessage;

    public TipsView(Context context) { super(context); }

    public void setOnTipClickListener(OnTipClickListener listener) { this.listener = listener; }

    public void showErrorTipView(String code, String vid, String message) {
        errorCode = code;
        errorMessage = message;
        setVisibility(VISIBLE);
    }

    public String getErrorCode() { return errorCode; }

    public String getErrorMessage() { return errorMessage; }

    /** A tap on the error tip's retry button. */
    public void clickRetry() {
        setVisibility(GONE);
        if (listener != null) listener.onRetryPlay(errorCode);
    }
}
