// Stand-in for AliyunVodPlayerView of Aliyun's player demo module "alivcplayerexpand" (over the native
// AliyunPlayer SDK; not served by a registry). A plain player view: it keeps the source and the
// settings, walks the states the app listens for (prepared, started, paused, stopped) and shows an
// error tip as text; it decodes no video.
package com.aliyun.player.alivcplayerexpand.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.player.IPlayer;
import com.aliyun.player.aliyunplayerbase.view.tipsview.TipsView;
import com.aliyun.player.source.UrlSource;
import com.aliyun.player.source.VidAuth;

public class AliyunVodPlayerView extends FrameLayout {

    public interface OnPlayStateChangedListener {
        void onPlayStateChanged(int state);
    }

    private final View playerView;
    private final ImageView backButton;
    private final TextView tipView;
    private UrlSource localSource;
    private VidAuth authInfo;
    private boolean autoPlay;
    private boolean loop;
    private boolean showLockBtn = true;
    private boolean useController = true;
    private boolean screenLocked;
    private int state = IPlayer.idle;
    private long startedAt;
    private long position;
    private OnPlayStateChangedListener stateListener;
    private IPlayer.OnLoadingStatusListener loadingListener;
    private IPlayer.OnCompletionListener completionListener;
    private IPlayer.OnErrorListener errorListener;
    private TipsView.OnTipClickListener tipClickListener;

    public AliyunVodPlayerView(Context context) {
        this(context, null);
    }

    public AliyunVodPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        playerView = new View(context);
        addView(playerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        backButton = new ImageView(context);
        addView(backButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        tipView = new TextView(context);
        tipView.setVisibility(GONE);
        addView(tipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public View getPlayerView() { return playerView; }

    public ImageView getBackButton() { return backButton; }

    public void setLocalSource(UrlSource source) {
        localSource = source;
        prepare();
    }

    public void setAuthInfo(VidAuth auth) {
        authInfo = auth;
        prepare();
    }

    public boolean getAutoPlay() { return autoPlay; }

    public void setAutoPlay(boolean autoPlay) { this.autoPlay = autoPlay; }

    public void setLoop(boolean loop) { this.loop = loop; }

    public void setShowLockBtn(boolean show) { showLockBtn = show; }

    public void setUseController(boolean use) { useController = use; }

    public void lockScreen(boolean lock) { screenLocked = lock; }

    public void selectAutoBitrateTrack() {
    }

    public long getCurrentPosition() {
        return state == IPlayer.started ? position + SystemClock.elapsedRealtime() - startedAt : position;
    }

    public void start() {
        if (state == IPlayer.prepared || state == IPlayer.paused) {
            startedAt = SystemClock.elapsedRealtime();
            setState(IPlayer.started);
        }
    }

    public void pause() {
        if (state == IPlayer.started) {
            position = getCurrentPosition();
            setState(IPlayer.paused);
        }
    }

    public void reTry() {
        tipView.setVisibility(GONE);
        position = 0;
        setState(IPlayer.idle);
        prepare();
    }

    public void onResume() {
        if (state == IPlayer.paused && autoPlay) {
            start();
        }
    }

    public void onStop() {
        pause();
    }

    public void onDestroy() {
        position = 0;
        setState(IPlayer.stopped);
    }

    /** Shows the error text over the player; code and event are kept only in the text. */
    public void showErrorTipView(String errorCode, String errorEvent, String errorMsg) {
        tipView.setText(errorMsg + " (" + errorCode + ")");
        tipView.setVisibility(VISIBLE);
    }

    public void setOnPlayStateChangedListener(OnPlayStateChangedListener listener) { stateListener = listener; }

    public void setOnLoadingStatusListener(IPlayer.OnLoadingStatusListener listener) { loadingListener = listener; }

    public void setOnCompletionListener(IPlayer.OnCompletionListener listener) { completionListener = listener; }

    public void setOnErrorListener(IPlayer.OnErrorListener listener) { errorListener = listener; }

    public void setOnTipClickListener(TipsView.OnTipClickListener listener) { tipClickListener = listener; }

    private void prepare() {
        if (localSource == null && authInfo == null) {
            return;
        }
        if (loadingListener != null) {
            loadingListener.onLoadingBegin();
            loadingListener.onLoadingEnd();
        }
        setState(IPlayer.prepared);
        if (autoPlay) {
            start();
        }
    }

    private void setState(int newState) {
        state = newState;
        if (stateListener != null) {
            stateListener.onPlayStateChanged(newState);
        }
    }
}
