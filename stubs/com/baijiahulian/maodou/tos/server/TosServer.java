/*
 * Only PUT and GET are served here, and any other method gets 405, whereas TOS also deletes, heads
 * and lists objects. Credentials from issueToken stay valid for as long as this server runs, while
 * TOS's temporary credentials lapse.
 */
package com.baijiahulian.maodou.tos.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the TOS object storage the app uploads to (an outside server), on 127.0.0.1. A PUT of
 * /objectKey is stored when its TOS4-HMAC-SHA256 signature checks out against credentials this
 * server issued (issueToken: what the backend's token endpoint hands the app) and its body matches
 * x-tos-content-sha256; a GET of /objectKey gives the stored bytes back. Objects live in memory.
 */
public class TosServer {

    private static final Pattern AUTH = Pattern.compile(
            "TOS4-HMAC-SHA256 Credential=([^/]+)/(\\d{8})/([^/]+)/tos/request, SignedHeaders=([^,]+), Signature=([0-9a-f]+)");

    private final HttpServer server;
    private final Map<String, String[]> credentials = new ConcurrentHashMap<>();
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    public TosServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The endpoint objects are put to and read from: http://127.0.0.1:port. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** New temporary credentials, as the token JSON: StatusCode, AccessKeyId, AccessKeySecret, SecurityToken. */
    public String issueToken() {
        String key = "AK" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        String secret = UUID.randomUUID().toString().replace("-", "");
        String token = UUID.randomUUID().toString();
        credentials.put(key, new String[]{secret, token});
        JsonObject json = new JsonObject();
        json.addProperty("StatusCode", "200");
        json.addProperty("AccessKeyId", key);
        json.addProperty("AccessKeySecret", secret);
        json.addProperty("SecurityToken", token);
        return json.toString();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        byte[] body = read(exchange.getRequestBody());
        if ("GET".equals(exchange.getRequestMethod())) {
            byte[] stored = objects.get(path);
            reply(exchange, stored == null ? 404 : 200, stored == null ? new byte[0] : stored);
        } else if (!"PUT".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, new byte[0]);
        } else if (!hex(sha256(body)).equals(exchange.getRequestHeaders().getFirst("x-tos-content-sha256"))) {
            reply(exchange, 400, "BadDigest".getBytes(StandardCharsets.UTF_8));
        } else if (!signatureMatches(exchange, path)) {
            reply(exchange, 403, "SignatureDoesNotMatch".getBytes(StandardCharsets.UTF_8));
        } else {
            objects.put(path, body);
            reply(exchange, 200, new byte[0]);
        }
    }

    /** Rebuilds the canonical request from what arrived and signs it with the issued secret. */
    private boolean signatureMatches(HttpExchange exchange, String path) {
        Headers headers = exchange.getRequestHeaders();
        Matcher auth = AUTH.matcher(String.valueOf(headers.getFirst("Authorization")));
        String[] issued = auth.matches() ? credentials.get(auth.group(1)) : null;
        String date = headers.getFirst("x-tos-date");
        if (issued == null || date == null || !date.startsWith(auth.group(2))
                || !issued[1].equals(headers.getFirst("x-tos-security-token"))) {
            return false;
        }
        StringBuilder canonical = new StringBuilder(exchange.getRequestMethod()).append('\n')
                .append(path).append('\n')
                .append(exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery()).append('\n');
        for (String name : auth.group(4).split(";")) {
            canonical.append(name).append(':').append(headers.getFirst(name)).append('\n');
        }
        canonical.append('\n').append(auth.group(4)).append('\n').append(headers.getFirst("x-tos-content-sha256"));
        String scope = auth.group(2) + "/" + auth.group(3) + "/tos/request";
        String toSign = "TOS4-HMAC-SHA256\n" + date + "\n" + scope + "\n"
                + hex(sha256(canonical.toString().getBytes(StandardCharsets.UTF_8)));
        byte[] key = issued[0].getBytes(StandardCharsets.UTF_8);
        for (String part : new String[]{auth.group(2), auth.group(3), "tos", "request"}) {
            key = hmac(key, part);
        }
        return hex(hmac(key, toSign)).equals(auth.group(5));
    }

    private static void reply(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] hmac(byte[] key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            s.append(String.format("%02x", b));
        }
        return s.toString();
    }
}
