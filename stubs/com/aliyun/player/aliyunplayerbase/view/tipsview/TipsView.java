// Stand-in for the tips view of Aliyun's player demo module "aliyunplayerbase" (not served by a
// registry): the callbacks of the error/retry tips shown over the player.
package com.aliyun.player.aliyunplayerbase.view.tipsview;

public class TipsView {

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
