/*
 * Access tokens issued here never expire and the refresh_token is stored nowhere, so it cannot be
 * redeemed. WeChat's access token lapses after its expires_in of 7200 seconds, and its refresh
 * token renews it.
 */
package com.baijiahulian.maodou.backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for WeChat's OAuth servers (a sign-in service, api.weixin.qq.com) on 127.0.0.1:
 * /sns/oauth2/access_token trades a one-time auth code for an access token of the app given by its
 * appid and secret, /sns/userinfo answers the user of a token. Codes come from [authorize], which
 * is what the WeChat app does when its user agrees; answers are WeChat's plain JSON (errcode on
 * failure).
 */
public class WeChatServer {

    private final HttpServer server;
    private final String appId, appSecret;
    private final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    public WeChatServer(String appId, String appSecret) throws IOException {
        this.appId = appId;
        this.appSecret = appSecret;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The WeChat user [openId] (named [nickname]) agrees to log in: a one-time auth code. */
    public String authorize(String openId, String nickname) {
        JsonObject user = new JsonObject();
        user.addProperty("openid", openId);
        user.addProperty("unionid", "union-" + openId);
        user.addProperty("nickname", nickname);
        // Every user gets sex 0, country CN and an empty province, city and avatar here, whereas
        // WeChat answers with the user's own profile.
        user.addProperty("sex", 0);
        user.addProperty("country", "CN");
        user.addProperty("province", "");
        user.addProperty("city", "");
        user.addProperty("headimgurl", "");
        users.put(openId, user);
        String code = UUID.randomUUID().toString().replace("-", "");
        codes.put(code, openId);
        return code;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        JsonObject answer = new JsonObject();
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/sns/oauth2/access_token")) {
            String openId = codes.remove(String.valueOf(query.get("code")));
            if (!appId.equals(query.get("appid")) || !appSecret.equals(query.get("secret"))) {
                error(answer, 40125, "invalid appsecret");
            } else if (openId == null || !"authorization_code".equals(query.get("grant_type"))) {
                error(answer, 40029, "invalid code");
            } else {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, openId);
                answer.addProperty("access_token", token);
                answer.addProperty("expires_in", 7200);
                answer.addProperty("refresh_token", UUID.randomUUID().toString().replace("-", ""));
                answer.addProperty("openid", openId);
                answer.addProperty("scope", "snsapi_userinfo");
                answer.add("unionid", users.get(openId).get("unionid"));
            }
        } else if (path.equals("/sns/userinfo")) {
            String openId = tokens.get(String.valueOf(query.get("access_token")));
            if (openId == null || !openId.equals(query.get("openid"))) {
                error(answer, 40001, "invalid credential, access_token is invalid or not latest");
            } else {
                answer = users.get(openId);
            }
        } else {
            error(answer, 404, "no such api " + path);
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void error(JsonObject answer, int code, String message) {
        answer.addProperty("errcode", code);
        answer.addProperty("errmsg", message);
    }
}
