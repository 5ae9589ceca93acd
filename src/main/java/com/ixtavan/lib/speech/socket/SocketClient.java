package com.ixtavan.lib.speech.socket;

import com.ixtavan.lib.log.Logger;
import com.ixtavan.lib.speech.http.HttpSettings;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * One WebSocket connection to the evaluation service at HttpSettings.getServerUrl(). The app id and
 * the VAD timeout go in the query; messages sent before the connection is up are queued by OkHttp.
 * At the deadline a connection still open is cancelled, which the listener sees as a failure.
 * HttpSettings' debug flag logs the URL opened, this class's own flag each message sent.
 */
public class SocketClient {
    private static volatile boolean debug;
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .pingInterval(20, TimeUnit.SECONDS)
            .build();
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "SocketClient timer");
            t.setDaemon(true);
            return t;
        }
    });

    private final String appId;
    private final WebSocketListener listener;
    private double vadTimeout;
    private WebSocket webSocket;
    private ScheduledFuture<?> deadline;

    public SocketClient(String appId, WebSocketListener listener) {
        this.appId = appId;
        this.listener = listener;
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    /** seconds of silence after which the service ends the evaluation by itself */
    public void setVadTimeout(double seconds) {
        vadTimeout = seconds;
    }

    public synchronized void open() {
        String url = HttpSettings.getServerUrl();
        // OkHttp takes ws:// and wss:// only in Request.Builder.url(String)
        HttpUrl base = url == null ? null : HttpUrl.parse(url.replaceFirst("^ws", "http"));
        if (base == null) {
            // reported later on another thread, as OkHttp reports a failed connection
            final IOException e = new IOException("no evaluation service url: " + url);
            TIMER.execute(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(null, e, null);
                }
            });
            return;
        }
        HttpUrl.Builder query = base.newBuilder().addQueryParameter("app_id", appId);
        if (vadTimeout > 0) {
            query.addQueryParameter("vad_timeout", String.valueOf(vadTimeout));
        }
        Request request = new Request.Builder().url(query.build()).build();
        if (HttpSettings.isDebug()) {
            Logger.log("SocketClient open " + request.url());
        }
        webSocket = CLIENT.newWebSocket(request, listener);
    }

    public synchronized void send(TextMessage message) {
        if (debug) {
            Logger.log("SocketClient send " + message.text);
        }
        if (webSocket != null) {
            webSocket.send(message.text);
        }
    }

    public synchronized void send(AudioMessage message) {
        if (debug) {
            Logger.log("SocketClient send " + message.data.length + " bytes");
        }
        if (webSocket != null) {
            webSocket.send(ByteString.of(message.data));
        }
    }

    public synchronized void setDeadline(long epochMillis) {
        if (deadline != null) {
            deadline.cancel(false);
        }
        final WebSocket socket = webSocket;
        if (socket == null) {
            return;
        }
        deadline = TIMER.schedule(new Runnable() {
            @Override
            public void run() {
                Logger.log("SocketClient deadline passed");
                socket.cancel();
            }
        }, Math.max(0, epochMillis - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
    }

    public synchronized void close() {
        if (deadline != null) {
            deadline.cancel(false);
            deadline = null;
        }
        if (webSocket != null) {
            webSocket.close(1000, null);
            webSocket = null;
        }
    }
}
