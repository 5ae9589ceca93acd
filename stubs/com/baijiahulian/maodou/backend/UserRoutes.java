package com.baijiahulian.maodou.backend;

import com.baijiahulian.maodou.backend.BackendServer.Account;
import com.baijiahulian.maodou.backend.BackendServer.Failure;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The backend stand-in's start and account endpoints: the device checks the splash makes, the app
 * config, SMS codes and SMS login, WeChat login, one-click login and bind (their sign-in service
 * refuses every token), phone binding, user info edits, trial rights and the level list, from
 * user.json.
 */
final class UserRoutes {

    /** The answer when the one-click sign-in service does not accept a token. */
    static final String ONE_CLICK_REFUSED = "U0009";

    private UserRoutes() {
    }

    static void install(BackendServer server) {
        JsonObject data = server.data("user");
        server.route("GET", "/v1/iphone/check", call -> data.get("audit"));
        server.route("GET", "/v1/android/launch", call -> {
            call.param("deviceinfo");
            return data.get("audit");
        });
        server.route("POST", "/v1/pub/config", call -> {
            JsonObject config = data.getAsJsonObject("pubConfig").deepCopy();
            JsonObject version = config.getAsJsonObject("appVersion");
            version.addProperty("upgrade", version.get("verint").getAsInt() > call.intParam("appVerint", 0) ? 1 : 0);
            // the APK ProfileRoutes publishes for this version
            version.addProperty("upUrl", server.url("/files/upgrade/" + version.get("verstr").getAsString() + ".apk"));
            Account account = server.accountByUid(call.param("uid", ""));
            JsonObject level = new JsonObject();
            level.addProperty("userLevel", account != null && account.info.has("userLevel") ? account.info.get("userLevel").getAsInt() : 0);
            config.add("userInfo", level);
            return config;
        });
        server.route("POST", "/v1/user/login", call -> {
            call.param("shanyanToken");
            throw new Failure(ONE_CLICK_REFUSED, "本机号码校验失败，请使用验证码登录");
        });
        server.route("POST", "/v2/user/bindPhone", call -> {
            call.user();
            call.param("token");
            throw new Failure(ONE_CLICK_REFUSED, "本机号码校验失败，请使用验证码绑定");
        });
        server.route("POST", "/v1/user/thirdLogin", call -> {
            String openId = call.param("open_id");
            Account account = server.accountFor("wx:" + call.param("union_id", openId));
            account.info.addProperty("openId", openId);
            account.info.addProperty("unionId", call.param("union_id", ""));
            account.info.addProperty("nickNameReal", call.param("nickname", ""));
            account.info.addProperty("avatarUrl", call.param("avatar_url", ""));
            for (String key : new String[]{"country", "province", "city"}) {
                account.info.addProperty(key, call.param(key, ""));
            }
            account.info.addProperty("thirdSrc", call.intParam("thirdsrc", 2));
            return loginInfo(server, account, data);
        });
        server.route("GET", "/v1/weixin/apiTicket", call -> {
            JsonObject ticket = new JsonObject();
            ticket.addProperty("ticket", BackendServer.md5("ticket" + System.nanoTime()));
            return ticket;
        });
        server.route("GET", "/v2/user/exp/click", call -> {
            JsonObject state = call.user().state;
            state.addProperty("expClicks", (state.has("expClicks") ? state.get("expClicks").getAsInt() : 0) + 1);
            return null;
        });
        server.route("GET", "/v2/user/rights/expRightsReceive", call -> {
            Account account = call.user();
            if (!account.state.has("expRights")) {
                account.state.add("expRights", new JsonArray());
            }
            JsonObject right = new JsonObject();
            right.addProperty("source", call.intParam("source", 0));
            right.addProperty("action", call.intParam("action", 0));
            account.state.getAsJsonArray("expRights").add(right);
            return null;
        });
        server.route("POST", "/v1/user/sendLoginMsgCode", call -> {
            // validateCode is the captcha's token when the app has one; the app sends it empty
            server.sendSmsCode(phone(call.param("phone")));
            return null;
        });
        server.route("POST", "/v1/user/loginBySms", call -> {
            String phone = phone(call.param("phone"));
            server.checkSmsCode(phone, call.param("smsCode"));
            Account account = server.accountFor(phone);
            account.info.addProperty("phone", phone);
            account.info.addProperty("thirdSrc", call.intParam("thirdsrc", 0));
            return loginInfo(server, account, data);
        });
        server.route("POST", "/v1/user/sendMsgCode", call -> {
            call.user();
            server.sendSmsCode(phone(call.param("phone")));
            return null;
        });
        server.route("POST", "/v1/user/bindPhone", call -> {
            Account account = call.user();
            String phone = phone(call.param("phone"));
            server.checkSmsCode(phone, call.param("smsCode"));
            account.info.addProperty("phone", phone);
            return null;
        });
        server.route("POST", "/v1/user/editUserInfo", call -> {
            Account account = call.user();
            if (call.params.containsKey("nickname")) {
                account.info.addProperty("nickName", call.params.get("nickname"));
            }
            for (String key : new String[]{"year", "month", "userLevel", "identity"}) {
                if (call.params.containsKey(key)) {
                    account.info.addProperty(key, call.intParam(key, 0));
                }
            }
            if (call.params.containsKey("gender")) {
                account.info.addProperty("Gender", call.intParam("gender", 0));
            }
            byte[] avatar = call.files.get("avatar_url");
            if (avatar != null) {
                account.info.addProperty("avatarUrl", server.publish("avatar/" + account.uid + ".jpg", avatar, "image/jpeg"));
            }
            JsonObject answer = new JsonObject();
            answer.add("userInfo", account.info);
            // the welcome of the training camp follows the first fill-in of a new account
            JsonObject camp = data.getAsJsonObject("trainingCamp").deepCopy();
            if (camp.has("poster")) {
                byte[] poster = java.util.Base64.getDecoder().decode(camp.remove("poster").getAsString());
                camp.addProperty("imgUrl", server.publish("camp/poster.png", poster, "image/png"));
            }
            answer.add("extInfo", call.intParam("firstLogin", 0) == 1 ? camp : new JsonObject());
            return answer;
        });
        server.route("POST", "/v1/user/reportDeviceInfo", call -> {
            call.user().state.addProperty("deviceInfo", call.param("deviceInfo"));
            return null;
        });
        server.route("GET", "/v1/user/fetchUserLevelList", call -> {
            Account account = call.user();
            int level = account.info.has("userLevel") ? account.info.get("userLevel").getAsInt() : 0;
            JsonArray levels = new JsonArray();
            for (JsonElement item : data.getAsJsonArray("levels")) {
                JsonObject copy = item.getAsJsonObject().deepCopy();
                copy.addProperty("select", copy.get("levelId").getAsInt() == level);
                levels.add(copy);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("diffMonth", data.get("diffMonth").getAsInt());
            answer.add("userLevelList", levels);
            return answer;
        });
    }

    private static String phone(String phone) throws Failure {
        if (!phone.matches("1\\d{10}")) {
            throw new Failure("E0005", "手机号格式不正确");
        }
        return phone;
    }

    private static JsonObject loginInfo(BackendServer server, Account account, JsonObject data) {
        JsonObject info = new JsonObject();
        boolean isNew = account.token == null;
        if (!account.info.has("stgy")) {
            account.info.add("stgy", data.getAsJsonObject("stgy").deepCopy());
        }
        account.info.addProperty("useNewLogin", data.get("useNewLogin").getAsInt() == 1);
        info.add("userInfo", server.login(account));
        account.info.addProperty("firstLogin", isNew ? 1 : 0);
        info.addProperty("isNewUser", isNew ? 1 : 0);
        info.addProperty("registryMode", data.get("registryMode").getAsInt());
        info.addProperty("useNewLogin", data.get("useNewLogin").getAsInt());
        info.addProperty("isShowLevel", data.get("isShowLevel").getAsInt());
        return info;
    }
}
