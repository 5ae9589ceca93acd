// Stand-in for Logan (com.dianping.logan, Meituan-Dianping's file logger; not served by a registry).
// Writes one plain-text file per day (named yyyy-MM-dd) under the configured path and uploads a day's
// file with an HTTP POST to the URL given to s(...).
package com.dianping.logan;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Logan {
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static LoganConfig config;
    private static boolean debug;
    private static final ExecutorService sender = Executors.newSingleThreadExecutor();

    private Logan() {}

    /** Creates the log directory and deletes day files older than the configured number of days. */
    public static synchronized void init(LoganConfig loganConfig) {
        config = loganConfig;
        File dir = new File(config.path);
        dir.mkdirs();
        File[] files = dir.listFiles();
        if (files == null) return;
        long oldest = System.currentTimeMillis() - config.keepDays * DAY_MS;
        for (File f : files) {
            if (f.lastModified() < oldest) f.delete();
        }
    }

    public static void setDebug(boolean isDebug) { debug = isDebug; }

    private static String day(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }

    /** Appends one line (time, type, thread, text) to today's file; nothing is written before init. */
    public static synchronized void w(String log, int type) {
        if (config == null) return;
        long now = System.currentTimeMillis();
        File file = new File(config.path, day(now));
        if (file.length() >= config.maxFileBytes) return;
        String line = now + "\t" + type + "\t" + Thread.currentThread().getName() + "\t" + log + "\n";
        try (OutputStream out = new FileOutputStream(file, true)) {
            out.write(line.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            if (debug) e.printStackTrace();
        }
    }

    /** Day name (yyyy-MM-dd) to file size in bytes of every log file; null before init. */
    public static synchronized Map<String, Long> getAllFilesInfo() {
        if (config == null) return null;
        Map<String, Long> info = new HashMap<>();
        File[] files = new File(config.path).listFiles();
        if (files != null) {
            for (File f : files) info.put(f.getName(), f.length());
        }
        return info;
    }

    /** Posts the file of day {@code date} to {@code url} on a background thread, the ids as headers. */
    public static void s(String url, String date, String appId, String unionId, String deviceId,
                         String buildVersion, String appVersion, SendLogCallback callback) {
        if (config == null) return;
        File file = new File(config.path, date);
        sender.execute(() -> {
            int code = -1;
            byte[] body = null;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "binary/octet-stream");
                conn.setRequestProperty("fileDate", date);
                conn.setRequestProperty("appId", appId);
                conn.setRequestProperty("unionId", unionId);
                conn.setRequestProperty("deviceId", deviceId);
                conn.setRequestProperty("buildVersion", buildVersion);
                conn.setRequestProperty("appVersion", appVersion);
                conn.setRequestProperty("platform", "1");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(file.exists() ? Files.readAllBytes(file.toPath()) : new byte[0]);
                }
                code = conn.getResponseCode();
                try (InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    byte[] chunk = new byte[4096];
                    int n;
                    while (in != null && (n = in.read(chunk)) > 0) buf.write(chunk, 0, n);
                    body = buf.toByteArray();
                }
            } catch (Exception e) {
                if (debug) e.printStackTrace();
            }
            if (callback != null) callback.onLogUpload(code, body);
        });
    }
}
