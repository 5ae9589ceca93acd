package com.baijiahulian.pay.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the pay server the pay SDK calls (an outside server): auth/login, pay/thirdPay,
 * zhifu/cashier and order/getPurchase, as signed form POSTs, on 127.0.0.1. It checks each request's
 * gsxsign against the app's secret, issues tokens and keeps tokens and orders in memory. Orders
 * come from createOrder (the shop that sells the course); an order stays unpaid until markPaid.
 * Requests for the SDK's test environment host reach it as their HTTP proxy (see proxyTo).
 */
public class PayServer {

    private static final int OK = 0, BAD_SIGN = 1001, NOT_LOGGED_IN = 1002, BAD_PARAMS = 1003, NO_ORDER = 1004;
    private static final long TOKEN_SECONDS = 7200;

    private final HttpServer server;
    private final int appType;
    private final String appSecret;
    private final Map<String, Long> tokenExpiries = new ConcurrentHashMap<>();
    private final Map<String, String> orderMoney = new ConcurrentHashMap<>();
    private final Map<String, Boolean> orderPaid = new ConcurrentHashMap<>();
    private final AtomicLong lastOrder = new AtomicLong(100000);

    public PayServer(int appType, String appSecret) throws IOException {
        this.appType = appType;
        this.appSecret = appSecret;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Sends this JVM's plain-HTTP requests to outside hosts through this server. */
    public void proxyTo() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    /** A new unpaid order of the given amount; returns its order number (also its purchase id). */
    public String createOrder(String money) {
        String number = String.valueOf(lastOrder.incrementAndGet());
        orderMoney.put(number, money);
        orderPaid.put(number, false);
        return number;
    }

    public void markPaid(String orderNumber) {
        orderPaid.replace(orderNumber, true);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = readForm(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath().substring(1);
        String token = exchange.getRequestHeaders().getFirst("gsxtoken");
        JsonObject data = new JsonObject();
        int code;
        if (!sign(path, token, params).equals(exchange.getRequestHeaders().getFirst("gsxsign"))
                || !String.valueOf(appType).equals(exchange.getRequestHeaders().getFirst("gsxapptype"))) {
            code = BAD_SIGN;
        } else if (path.equals("auth/login")) {
            code = login(params, data);
        } else if (tokenExpiries.getOrDefault(token, 0L) <= System.currentTimeMillis() / 1000) {
            code = NOT_LOGGED_IN;
        } else {
            String order = params.containsKey("purchase_id") ? params.get("purchase_id") : params.get("order_number");
            code = orderMoney.containsKey(String.valueOf(order)) ? answer(path, order, params, data) : NO_ORDER;
        }
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.add("data", data);
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private int login(Map<String, String> params, JsonObject data) {
        if (isBlank(params.get("third_token")) || isBlank(params.get("user_key"))) {
            return BAD_PARAMS;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        long expireTime = System.currentTimeMillis() / 1000 + TOKEN_SECONDS;
        tokenExpiries.put(token, expireTime);
        data.addProperty("token", token);
        data.addProperty("expire_time", expireTime);
        return OK;
    }

    private int answer(String path, String order, Map<String, String> params, JsonObject data) {
        String money = orderMoney.get(order);
        switch (path) {
            case "zhifu/cashier": {
                JsonObject info = new JsonObject();
                info.addProperty("order_number", order);
                info.addProperty("pay_money", money);
                data.add("order_info", info);
                return OK;
            }
            case "order/getPurchase":
                data.addProperty("status", orderPaid.get(order) ? 1 : 0);
                return OK;
            case "pay/thirdPay":
                if (isBlank(params.get("money")) || new BigDecimal(params.get("money")).compareTo(new BigDecimal(money)) != 0) {
                    return BAD_PARAMS;
                }
                if ("alipay".equals(params.get("pay_method"))) {
                    data.addProperty("query", "out_trade_no=" + order + "&total_amount=" + money + "&sign=" + md5(order + money + appSecret));
                    return OK;
                }
                if ("weixinpay".equals(params.get("pay_method"))) {
                    JsonObject req = new JsonObject();
                    req.addProperty("appid", "wxpay" + appType);
                    req.addProperty("partnerid", String.valueOf(appType));
                    req.addProperty("prepayid", "prepay" + order);
                    req.addProperty("packageValue", "Sign=WXPay");
                    req.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
                    req.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                    req.addProperty("sign", md5(req.toString() + appSecret));
                    data.add("query_weixin", req);
                    return OK;
                }
                return BAD_PARAMS;
            default:
                return BAD_PARAMS;
        }
    }

    /** The SDK's request signature: md5(md5("token=T,values=,k#v,...") + "," + secret), keys sorted, pay_url among them. */
    private String sign(String payUrl, String token, Map<String, String> params) throws IOException {
        Map<String, String> sorted = new TreeMap<>(params);
        sorted.put("pay_url", payUrl);
        StringBuilder values = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            values.append(',').append(e.getKey()).append('#').append(URLEncoder.encode(e.getValue(), "UTF-8")
                    .replace("+", "%20").replace("*", "%2A").replace("~", "%7E"));
        }
        return md5(md5("token=" + (token == null ? "" : token) + ",values=" + values.substring(1)) + "," + appSecret);
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> form = new TreeMap<>();
        for (String pair : new String(bytes.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
