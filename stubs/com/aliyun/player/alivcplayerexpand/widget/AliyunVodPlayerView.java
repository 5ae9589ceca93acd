// Stand-in for the Aliyun player demo module's AliyunVodPlayerView (alivcplayerexpand, not served by a
// registry; the player is native): a view that plays a URL source with the platform VideoView.
package com.aliyun.player.alivcplayerexpand.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.source.UrlSource;

public class AliyunVodPlayerView extends FrameLayout {
    private final VideoView videoView;
    private UrlSource source;
    private boolean loop;
    private boolean pausedByStop;

    public AliyunVodPlayerView(Context context) {
        this(context, null);
    }

    public AliyunVodPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        videoView.setOnPreparedListener(mp -> mp.setLooping(loop));
    }

    public void setLocalSource(UrlSource source) {
        this.source = source;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    /** With true the platform's playback controls are shown over the video. */
    public void setAddControlView(boolean add) {
        videoView.setMediaController(add ? new MediaController(getContext()) : null);
    }

    public void setOnCompletionListener(IPlayer.OnCompletionListener listener) {
        videoView.setOnCompletionListener(listener == null ? null : mp -> listener.onCompletion());
    }

    public void setOnErrorListener(IPlayer.OnErrorListener listener) {
        videoView.setOnErrorListener(listener == null ? null : (mp, what, extra) -> {
            listener.onError(new ErrorInfo(what, "extra " + extra));
            return true;
        });
    }

    /** Starts the source set last; nothing happens without one. */
    public void start() {
        if (source == null || source.getUri() == null) return;
        videoView.setVideoURI(Uri.parse(source.getUri()));
        videoView.start();
    }

    public void pause() {
        videoView.pause();
    }

    public long getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    public void onResume() {
        if (pausedByStop) {
            pausedByStop = false;
            videoView.resume();
            videoView.start();
        }
    }

    public void onStop() {
        if (videoView.isPlaying()) {
            pausedByStop = true;
            videoView.pause();
        }
    }

    public void onDestroy() {
        videoView.stopPlayback();
    }
}
