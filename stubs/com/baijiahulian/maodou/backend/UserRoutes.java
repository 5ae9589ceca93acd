package com.baijiahulian.maodou.backend;

import com.baijiahulian.maodou.backend.BackendServer.Account;
import com.baijiahulian.maodou.backend.BackendServer.Failure;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The backend stand-in's start and account endpoints: the device check the splash makes, SMS
 * codes and SMS login, phone binding, user info edits and the level list, from user.json.
 */
final class UserRoutes {

    private UserRoutes() {
    }

    static void install(BackendServer server) {
        JsonObject data = server.data("user");
        server.route("GET", "/v1/iphone/check", call -> data.get("audit"));
        server.route("POST", "/v1/user/sendLoginMsgCode", call -> {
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
            answer.add("extInfo", new JsonObject());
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
        info.add("userInfo", server.login(account));
        info.addProperty("isNewUser", isNew ? 1 : 0);
        info.addProperty("registryMode", data.get("registryMode").getAsInt());
        info.addProperty("useNewLogin", 1);
        return info;
    }
}
