// Stand-in for the Aliyun VOD player SDK's IPlayer (com.aliyun.sdk.android:AliyunPlayer, not served by
// a registry; the player is native): the player's listener types.
package com.aliyun.player;

import com.aliyun.player.bean.ErrorInfo;

public interface IPlayer {
    interface OnCompletionListener {
        void onCompletion();
    }

    interface OnErrorListener {
        void onError(ErrorInfo errorInfo);
    }
}
