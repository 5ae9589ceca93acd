// Stand-in for the Aliyun VOD player view of Aliyun's player demo module (alivcplayerexpand; a native
// engine, not on Maven Central): a plain view that keeps its play state. Nothing is decoded or shown.
package com.aliyun.player.alivcplayerexpand.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AliyunVodPlayerView extends FrameLayout {
    private boolean playing;

    public AliyunVodPlayerView(Context context) {
        super(context);
    }

    public AliyunVodPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        playing = true;
    }

    /** A retry after an error starts from a stopped state. */
    public void reTry() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }
}
