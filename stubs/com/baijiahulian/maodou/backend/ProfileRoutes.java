package com.baijiahulian.maodou.backend;

import com.baijiahulian.maodou.backend.BackendServer.Account;
import com.baijiahulian.maodou.backend.BackendServer.Failure;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 * The backend stand-in's profile, parent-centre and popup endpoints, from profile.json: the
 * experience-course click and rights claim, the add-teacher and customisation reports, the
 * upgrade APK and the memory-box course zips the React Native pages download.
 */
final class ProfileRoutes {

    private ProfileRoutes() {
    }

    static void install(BackendServer server) {
        JsonObject data = server.data("profile");
        server.route("GET", "/v2/user/exp/click", call -> {
            Account account = call.user();
            account.state.addProperty("expClicks", count(account, "expClicks") + 1);
            return null;
        });
        server.route("GET", "/v1/pop/report", call -> {
            call.user().state.addProperty("popReportSource", call.intParam("sourceType", 0));
            return new JsonObject(); // the app's ResultTransformer takes no report without data
        });
        server.route("GET", "/v2/user/rights/expRightsReceive", call -> {
            Account account = call.user();
            int source = call.intParam("source", 0);
            JsonObject rights = data.getAsJsonObject("expRights");
            if (account.phone().isEmpty()) {
                throw new Failure("E0006", "请先绑定手机号");
            }
            if (!rights.getAsJsonArray("sources").contains(new com.google.gson.JsonPrimitive(source))) {
                throw new Failure("E0007", "活动不存在");
            }
            if (account.state.has("expRights")) {
                throw new Failure("E0008", "已领取过体验课");
            }
            JsonObject received = new JsonObject();
            received.addProperty("source", source);
            received.addProperty("days", rights.get("days").getAsInt());
            account.state.add("expRights", received);
            return null;
        });
        server.route("GET", "/v1/course/addTeacher", call -> {
            Account account = call.user();
            account.state.addProperty("teacherAddedFrom", call.intParam("fromType", 0));
            return time();
        });
        server.route("GET", "/v1/course/clickCustomize", call -> {
            Account account = call.user();
            account.state.addProperty("customizeClicks", count(account, "customizeClicks") + 1);
            return time();
        });
        JsonObject upgrade = data.getAsJsonObject("upgrade");
        String verstr = upgrade.get("verstr").getAsString();
        server.publish("upgrade/" + verstr + ".apk", BackendServer.zip(java.util.Collections.singletonMap("AndroidManifest.xml", ("version " + verstr).getBytes(StandardCharsets.UTF_8))),
                "application/vnd.android.package-archive");
        // a course's memory zip holds its folder as the course zip does: the sessions the memory game plays
        JsonObject sessions = server.data("session");
        for (JsonElement item : data.getAsJsonArray("memory")) {
            JsonObject course = item.getAsJsonObject();
            String courseId = course.get("courseId").getAsString();
            server.publish("memory/" + courseId + "_" + course.get("poemId").getAsInt() + ".zip", CourseRoutes.courseZip(sessions, courseId), "application/zip");
        }
    }

    private static int count(Account account, String key) {
        return account.state.has(key) ? account.state.get(key).getAsInt() : 0;
    }

    /** The answer the report endpoints give: the server time, beside the envelope. */
    private static BackendServer.Raw time() {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", BackendServer.OK);
        answer.addProperty("msg", "");
        answer.addProperty("time", System.currentTimeMillis());
        return new BackendServer.Raw(answer.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }
}
