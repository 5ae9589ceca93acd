// Stand-in for AliyunVodPlayerView of the Aliyun player SDK's demo module (com.aliyun.sdk.android:
// AliyunPlayer, not served by a registry; the player is native). It decodes nothing: it keeps the
// source, loop flag and play state, reports state changes to its listener and counts the playing time
// on the clock as the position. The length is the source's as the device's media framework knows it
// (a vid source under its vid); at its end the player starts over when looping, else completes.
// Its children: the picture surface, a back button (a plain dark square at the top left) and the tip view.
package com.aliyun.player.alivcplayerexpand.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.aliyun.player.IPlayer;
import com.aliyun.player.aliyunplayerbase.view.tipsview.TipsView;
import com.aliyun.player.source.UrlSource;
import com.aliyun.player.source.VidAuth;
import java.io.IOException;

public class AliyunVodPlayerView extends FrameLayout {

    public interface OnPlayStateChangedListener {
        void onPlayStateChanged(int playState);
    }

    private Object source;
    private boolean loop;
    private boolean autoPlay;
    private int state = IPlayer.idle;
    private long positionMs;
    private long durationMs;
    private long startedAt;
    private int coverResource;
    private IPlayer.ScaleMode scaleMode = IPlayer.ScaleMode.SCALE_ASPECT_FIT;
    private OnPlayStateChangedListener stateListener;
    private IPlayer.OnCompletionListener completionListener;
    private IPlayer.OnErrorListener errorListener;
    private IPlayer.OnLoadingStatusListener loadingListener;

    private final View surface;
    private final ImageView backButton;
    private final TipsView tipsView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable end = this::reachEnd;

    public AliyunVodPlayerView(Context context) { this(context, null); }

    public AliyunVodPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surface = new View(context);
        backButton = new ImageView(context);
        GradientDrawable backShape = new GradientDrawable();
        backShape.setColor(0xFF333333);
        backButton.setImageDrawable(backShape);
        tipsView = new TipsView(context);
        tipsView.setVisibility(GONE);
        addView(surface);
        int backSize = (int) (40 * getResources().getDisplayMetrics().density);
        addView(backButton, new LayoutParams(backSize, backSize));
        addView(tipsView);
    }

    public View getPlayerView() { return surface; }

    public ImageView getBackButton() { return backButton; }

    public TipsView getTipsView() { return tipsView; }

    public void setOnTipClickListener(TipsView.OnTipClickListener listener) { tipsView.setOnTipClickListener(listener); }

    /** Shows the error tip and puts the player in its error state. */
    public void showErrorTipView(String code, String vid, String message) {
        tipsView.showErrorTipView(code, vid, message);
        setState(IPlayer.error);
    }

    public void setLocalSource(UrlSource source) { prepare(source); }

    public void setAuthInfo(VidAuth auth) { prepare(auth); }

    private void prepare(Object newSource) {
        source = newSource;
        positionMs = 0;
        durationMs = durationOf(newSource);
        setState(IPlayer.prepared);
        if (autoPlay) start();
    }

    public void setAutoPlay(boolean autoPlay) { this.autoPlay = autoPlay; }

    public boolean getAutoPlay() { return autoPlay; }

    public void setShowLockBtn(boolean show) { }

    public void setUseController(boolean use) { }

    public void setLoop(boolean loop) { this.loop = loop; }

    public boolean isLoop() { return loop; }

    public void setAddControlView(boolean add) { }

    public void setCoverResource(int resId) { coverResource = resId; }

    public void setScaleMode(IPlayer.ScaleMode mode) { scaleMode = mode; }

    /** The source's length as the device's media framework gives it; 0 when it knows none. */
    private static long durationOf(Object source) {
        MediaPlayer media = new MediaPlayer();
        try {
            media.setDataSource(source instanceof VidAuth ? ((VidAuth) source).getVid() : ((UrlSource) source).getUri());
            media.prepare();
            return Math.max(media.getDuration(), 0);
        } catch (IOException | RuntimeException e) {
            return 0;
        } finally {
            media.release();
        }
    }

    public void start() {
        if (source == null || state == IPlayer.started) return;
        if (state == IPlayer.completion) positionMs = 0;
        startedAt = SystemClock.uptimeMillis();
        setState(IPlayer.started);
    }

    public void pause() {
        if (state != IPlayer.started) return;
        positionMs = getCurrentPosition();
        setState(IPlayer.paused);
    }

    public void seekTo(int positionMs) {
        this.positionMs = positionMs;
        startedAt = SystemClock.uptimeMillis();
        scheduleEnd();
    }

    public void reTry() {
        tipsView.setVisibility(GONE);
        if (source != null) prepare(source);
    }

    public void onResume() {
        if (state == IPlayer.paused) start();
    }

    public void onStop() { pause(); }

    public void onDestroy() {
        if (state == IPlayer.started) positionMs = getCurrentPosition();
        source = null;
        setState(IPlayer.stopped);
    }

    public long getCurrentPosition() {
        long position = state == IPlayer.started ? positionMs + SystemClock.uptimeMillis() - startedAt : positionMs;
        return durationMs > 0 ? Math.min(position, durationMs) : position;
    }

    public long getDuration() { return durationMs; }

    public boolean isPlaying() { return state == IPlayer.started; }

    public int getPlayerState() { return state; }

    public void selectAutoBitrateTrack() { }

    public void lockScreen(boolean lock) { }

    public void setOnPlayStateChangedListener(OnPlayStateChangedListener listener) { stateListener = listener; }

    public void setOnCompletionListener(IPlayer.OnCompletionListener listener) { completionListener = listener; }

    public void setOnErrorListener(IPlayer.OnErrorListener listener) { errorListener = listener; }

    public void setOnLoadingStatusListener(IPlayer.OnLoadingStatusListener listener) { loadingListener = listener; }

    private void setState(int newState) {
        state = newState;
        scheduleEnd();
        if (stateListener != null) stateListener.onPlayStateChanged(newState);
    }

    /** While playing a source of known length, its end is due when the rest of it has played. */
    private void scheduleEnd() {
        handler.removeCallbacks(end);
        if (state == IPlayer.started && durationMs > 0) handler.postAtTime(end, startedAt + durationMs - positionMs);
    }

    private void reachEnd() {
        if (loop) {
            seekTo(0);
            return;
        }
        positionMs = durationMs;
        setState(IPlayer.completion);
        if (completionListener != null) completionListener.onCompletion();
    }
}
