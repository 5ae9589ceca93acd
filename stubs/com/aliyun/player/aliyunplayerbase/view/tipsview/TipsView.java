// Stand-in for the tips overlay of Aliyun's player demo module (aliyunplayerbase; not on Maven Central):
// the listener for taps on its tips, which the app implements.
package com.aliyun.player.aliyunplayerbase.view.tipsview;

public final class TipsView {
    private TipsView() {
    }

    public interface OnTipClickListener {
        void onContinuePlay();

        void onStopPlay();

        void onRetryPlay(String errorCode);

        void onReplay();

        void onRefreshSts();

        void onWait();

        void onExit();
    }
}
