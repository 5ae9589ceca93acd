/*
 * Stand-in for the speech-evaluation service that SocketClient talks to (an outside server).
 * A small WebSocket server on 127.0.0.1 that speaks the SDK's protocol: a JSON start message
 * ({"action":"start","text":...,"sample_rate":...,"real_time":...,"detail_info":...}), binary
 * frames of 16-bit mono PCM, then {"action":"stop"}. It scores what it hears against the text:
 * 10 ms frames louder than 40 dB count as voiced; the expected words (each Han character, or a
 * run of other letters/digits) share the voiced frames in order, at least 15 frames a word;
 * a word scores by its loudness and length; integrity is the share of words heard, fluency the
 * share of voiced frames between the first and the last one. With real_time it sends a partial
 * result per second of audio; with vad_timeout (query) it ends by itself after that much silence.
 */
package com.ixtavan.lib.speech.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EvaluationServer extends WebSocketServer {
    private static final int VOICED_DB = 40;
    private static final int MIN_WORD_FRAMES = 15;
    private static final Pattern WORD = Pattern.compile("\\p{IsHan}|[\\p{L}\\p{N}&&[^\\p{IsHan}]]+");
    private final Gson gson = new Gson();
    private final CountDownLatch started = new CountDownLatch(1);

    private EvaluationServer() {
        super(new InetSocketAddress("127.0.0.1", 0));
        setReuseAddr(true);
    }

    /** Starts on a free port of 127.0.0.1 and returns once it listens. */
    public static EvaluationServer startOnLoopback() throws InterruptedException {
        EvaluationServer server = new EvaluationServer();
        server.start();
        if (!server.started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("evaluation server did not start");
        }
        return server;
    }

    public String url() {
        return "ws://127.0.0.1:" + getPort() + "/evaluate";
    }

    private static class Session {
        String text;
        int sampleRate = 16000;
        boolean realTime;
        boolean detail;
        double vadTimeout;
        boolean started;
        boolean done;
        int sentAtBytes;
        final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        Session s = new Session();
        String query = URI.create(handshake.getResourceDescriptor()).getQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("vad_timeout=")) {
                s.vadTimeout = Double.parseDouble(pair.substring("vad_timeout=".length()));
            }
        }
        conn.setAttachment(s);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        Session s = conn.getAttachment();
        if (s.done) return;
        JsonObject json = gson.fromJson(message, JsonObject.class);
        String action = json.has("action") ? json.get("action").getAsString() : "";
        if (action.equals("start")) {
            s.text = json.has("text") && !json.get("text").isJsonNull() ? json.get("text").getAsString() : "";
            if (json.has("sample_rate")) s.sampleRate = json.get("sample_rate").getAsInt();
            s.realTime = json.has("real_time") && json.get("real_time").getAsBoolean();
            s.detail = json.has("detail_info") && json.get("detail_info").getAsBoolean();
            s.started = true;
            if (!WORD.matcher(s.text).find()) {
                finish(conn, s, error(4001, "no text to evaluate"));
            }
        } else if (action.equals("stop") && s.started) {
            finish(conn, s, s.pcm.size() == 0 ? error(4002, "no audio") : result(s, true));
        } else {
            finish(conn, s, error(4000, "unexpected message " + action));
        }
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer audio) {
        Session s = conn.getAttachment();
        if (s.done) return;
        if (!s.started) {
            finish(conn, s, error(4000, "audio before start"));
            return;
        }
        byte[] bytes = new byte[audio.remaining()];
        audio.get(bytes);
        s.pcm.write(bytes, 0, bytes.length);
        int[] db = frames(s);
        int last = lastVoiced(db);
        if (s.vadTimeout > 0 && last >= 0 && db.length - 1 - last >= s.vadTimeout * 100) {
            finish(conn, s, result(s, true));
        } else if (s.realTime && s.pcm.size() - s.sentAtBytes >= s.sampleRate * 2) {
            s.sentAtBytes = s.pcm.size();
            conn.send(gson.toJson(result(s, false)));
        }
    }

    private void finish(WebSocket conn, Session s, JsonObject response) {
        s.done = true;
        // the client closes: it ends the session on a final result or an error, still streaming
        // audio until then, which a close from here would make fail
        conn.send(gson.toJson(response));
    }

    private static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    /** loudness in dB of each 10 ms frame */
    private static int[] frames(Session s) {
        byte[] pcm = s.pcm.toByteArray();
        int frameBytes = s.sampleRate / 100 * 2;
        int[] db = new int[pcm.length / frameBytes];
        for (int f = 0; f < db.length; f++) {
            double sum = 0;
            for (int i = f * frameBytes; i < (f + 1) * frameBytes; i += 2) {
                short v = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
                sum += (double) v * v;
            }
            double rms = Math.sqrt(sum / (frameBytes / 2));
            db[f] = rms < 1 ? 0 : (int) Math.round(20 * Math.log10(rms));
        }
        return db;
    }

    private static int lastVoiced(int[] db) {
        for (int f = db.length - 1; f >= 0; f--) {
            if (db[f] >= VOICED_DB) return f;
        }
        return -1;
    }

    private JsonObject result(Session s, boolean isFinal) {
        int[] db = frames(s);
        List<Integer> voiced = new ArrayList<>();
        for (int f = 0; f < db.length; f++) {
            if (db[f] >= VOICED_DB) voiced.add(f);
        }
        List<String> words = new ArrayList<>();
        Matcher m = WORD.matcher(s.text);
        while (m.find()) words.add(m.group());

        int heard = Math.min(words.size(), voiced.size() / MIN_WORD_FRAMES);
        JsonArray infos = new JsonArray();
        int scoreSum = 0;
        for (int w = 0; w < words.size(); w++) {
            int score = 0;
            int start = 0;
            int end = 0;
            if (w < heard) {
                List<Integer> slice = voiced.subList(w * voiced.size() / heard, (w + 1) * voiced.size() / heard);
                int loud = 0;
                for (int f : slice) loud += db[f];
                loud /= slice.size();
                start = slice.get(0);
                end = slice.get(slice.size() - 1) + 1;
                // 40 dB scores 40, 70 dB and louder 100; a word shorter than 20 frames loses in proportion
                score = Math.min(100, Math.max(0, 40 + (loud - VOICED_DB) * 2)) * Math.min(slice.size(), 20) / 20;
            }
            scoreSum += score;
            infos.add(baseInfo(words.get(w), score, start, end));
        }
        int first = voiced.isEmpty() ? 0 : voiced.get(0);
        int last = voiced.isEmpty() ? 0 : voiced.get(voiced.size() - 1) + 1;
        int fluency = voiced.isEmpty() ? 0 : 100 * voiced.size() / (last - first);
        int integrity = words.isEmpty() ? 0 : 100 * heard / words.size();
        int overall = words.isEmpty() ? 0 : Math.round(0.8f * scoreSum / words.size() + 0.2f * fluency);

        JsonObject result = new JsonObject();
        result.addProperty("final", isFinal);
        result.addProperty("overall", overall);
        result.addProperty("fluency", fluency);
        result.addProperty("integrity", integrity);
        result.add("base_info", baseInfo(s.text, overall, first, last).getAsJsonObject("base_info"));
        if (s.detail) result.add("word_infos", infos);
        JsonObject response = new JsonObject();
        response.addProperty("code", 0);
        response.add("result", result);
        return response;
    }

    private static JsonObject baseInfo(String text, int score, int start, int end) {
        JsonObject range = new JsonObject();
        range.addProperty("start", start);
        range.addProperty("end", end);
        JsonObject info = new JsonObject();
        info.addProperty("text_content", text);
        info.addProperty("score", score);
        info.add("frame_range", range);
        JsonObject word = new JsonObject();
        word.add("base_info", info);
        return word;
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            started.countDown();
        }
    }
}
