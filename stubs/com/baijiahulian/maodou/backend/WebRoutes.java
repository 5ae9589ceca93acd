package com.baijiahulian.maodou.backend;

import com.baijiahulian.maodou.backend.BackendServer.Account;
import com.baijiahulian.maodou.backend.BackendServer.Failure;
import com.baijiahulian.maodou.backend.BackendServer.Raw;
import com.baijiahulian.pay.server.PayServer;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

/**
 * The backend stand-in's web side: the H5 pages the app opens on its API host (policies, order
 * list, coupon code, study report, course introduction, the product page that sells a course) as
 * plain pages that call the app's `maodou` bridge; the product page's order request (an order in
 * the pay server and the backend, unpaid until a test marks it paid); the app's order poll; the
 * customer-service IM token. Products and policies come from web.json.
 */
public final class WebRoutes {

    /** Where orders are paid (the pay server stand-in); set by whoever runs both. */
    private static volatile PayServer payServer;

    private WebRoutes() {
    }

    public static void payWith(PayServer server) {
        payServer = server;
    }

    /** Marks [account]'s order [orderNo] paid (as the pay server's notice would). */
    public static void markPaid(Account account, String orderNo) {
        account.state.getAsJsonObject("orders").getAsJsonObject(orderNo).addProperty("paid", true);
    }

    static void install(BackendServer server) {
        JsonObject data = server.data("web");
        for (Map.Entry<String, com.google.gson.JsonElement> policy : data.getAsJsonObject("policies").entrySet()) {
            String title = policy.getValue().getAsJsonArray().get(0).getAsString();
            String text = policy.getValue().getAsJsonArray().get(1).getAsString();
            server.page("GET", policy.getKey(), call -> page(title, "<p>" + text + "</p>", ""));
        }
        JsonObject products = data.getAsJsonObject("products");
        server.page("GET", "/pay/productDetails", call -> {
            // the app's own product links (pop-ups, picture books) name no product: the default one
            String productId = call.param("productId", data.get("defaultProduct").getAsString());
            JsonObject product = product(products, productId);
            return page(product.get("productName").getAsString(), "<p>￥" + product.get("productPrice") + "</p><button onclick=\"buy()\">购买</button>",
                "maodou.methodsIsOk();function buy(){var x=new XMLHttpRequest();x.open('POST','/pay/h5/createOrder');"
                    + "x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');x.onload=function(){var d=JSON.parse(x.responseText);"
                    + "d.payCallBack='payDone';maodou.buyCourse(JSON.stringify(d))};x.send('productId=" + productId + "&uid=" + call.param("uid", "") + "')}"
                    + "window.callbackMap={payDone:function(r){document.body.append(r.result)},getPayRes:function(r){document.body.append(r.result)}};");
        });
        server.page("POST", "/pay/h5/createOrder", call -> {
            Account account = known(server, call.param("uid"));
            JsonObject product = product(products, call.param("productId"));
            if (payServer == null) {
                throw new Failure(BackendServer.NOT_FOUND, "no pay server");
            }
            JsonObject order = new JsonObject();
            String orderNo = UUID.randomUUID().toString().replace("-", "");
            order.addProperty("orderNo", orderNo);
            order.addProperty("payOrderNumber", payServer.createOrder(product.get("productPrice").getAsString()));
            order.addProperty("userKey", account.uid);
            order.addProperty("utoken", account.token);
            JsonObject answer = product.deepCopy();
            answer.addProperty("productId", call.param("productId"));
            answer.add("orderInfo", order);
            JsonObject kept = answer.deepCopy();
            kept.addProperty("paid", false);
            orders(account).add(orderNo, kept);
            return json(answer);
        });
        server.page("GET", "/pay/orderList", call -> {
            StringBuilder list = new StringBuilder("<ul>");
            for (Map.Entry<String, com.google.gson.JsonElement> order : orders(known(server, call.param("uid"))).entrySet()) {
                JsonObject item = order.getValue().getAsJsonObject();
                list.append("<li>").append(item.get("productName").getAsString()).append(item.get("paid").getAsBoolean() ? " 已支付" : " 未支付").append("</li>");
            }
            return page("我的订单", list.append("</ul>").toString(), "");
        });
        server.page("GET", "/couponcode/couponcode", call ->
            page("兑换码", "<input id=\"code\"><button onclick=\"maodou.gotoHome()\">兑换</button>", ""));
        server.page("GET", "/studyreport", call ->
            page("学习报告", "<p>课程 " + call.param("id") + "</p><button onclick=\"maodou.finish()\">返回</button>", ""));
        server.page("GET", "/home/courseIntroduce", call ->
            page("课程介绍", "<p>课程 " + call.param("courseId") + "</p>", ""));
        server.route("POST", "/v1/pay/h5/order/loop", call -> {
            JsonObject order = orders(call.user()).getAsJsonObject(call.param("orderNo"));
            if (order == null) {
                throw new Failure(BackendServer.NOT_FOUND, "订单不存在");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("flag", order.get("paid").getAsBoolean() ? 2 : 3);
            return answer;
        });
        server.route("GET", "/v1/user/customer/getAccessToken", call -> {
            Account account = call.user();
            call.param("clientId");
            call.param("appType");
            if (!account.state.has("imToken")) {
                account.state.addProperty("imToken", UUID.randomUUID().toString().replace("-", ""));
            }
            JsonObject answer = new JsonObject();
            answer.add("imToken", account.state.get("imToken"));
            return answer;
        });
    }

    private static Account known(BackendServer server, String uid) throws Failure {
        Account account = server.accountByUid(uid);
        if (account == null) {
            throw new Failure(BackendServer.LOGGED_OUT, "unknown user");
        }
        return account;
    }

    private static JsonObject orders(Account account) {
        if (!account.state.has("orders")) {
            account.state.add("orders", new JsonObject());
        }
        return account.state.getAsJsonObject("orders");
    }

    private static JsonObject product(JsonObject products, String id) throws Failure {
        if (!products.has(id)) {
            throw new Failure(BackendServer.NOT_FOUND, "no product " + id);
        }
        return products.getAsJsonObject(id);
    }

    private static Raw json(JsonObject body) {
        return new Raw(body.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static Raw page(String title, String body, String script) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
            + "</h3>" + body + "<script>" + script + "</script></body></html>";
        return new Raw(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }
}
