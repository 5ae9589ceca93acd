package com.baijiahulian.maodou.backend;

import com.baijiahulian.maodou.backend.BackendServer.Account;
import com.baijiahulian.maodou.backend.BackendServer.Failure;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * The backend stand-in's home and course-list endpoints, from course.json (levels and courses)
 * and home.json (home pop-ups, a finished course's pop-up, badges, the coupon, the videos it
 * authorises): the home course list of the account's level, level lists and switching, the home
 * pop-ups, poem cards and badges, works, study reports and the coupon. What an account did in its
 * sessions is read from its course state (CourseRoutes: "reports", "opus", "paid"); its home
 * choices are kept in its state under "home".
 */
final class HomeRoutes {

    private HomeRoutes() {
    }

    static void install(BackendServer server) {
        JsonObject courses = server.data("course");
        JsonObject home = server.data("home");
        String cover = server.publish("home/cover.png", png(), "image/png");

        server.route("POST", "/v3/course/home", call -> {
            Account account = call.user();
            int level = level(account, courses);
            JsonObject answer = new JsonObject();
            JsonArray weeks = new JsonArray();
            for (JsonElement item : courses.getAsJsonArray("courses")) {
                JsonObject course = item.getAsJsonObject();
                if (course.get("courseLevel").getAsInt() != level) {
                    continue;
                }
                if (!answer.has("curCourseId")) {
                    answer.addProperty("curCourseId", course.get("courseId").getAsInt());
                }
                JsonObject week = new JsonObject();
                week.addProperty("weekId", course.get("weekId").getAsInt());
                week.addProperty("weekName", course.get("weekName").getAsString());
                week.addProperty("weekLevel", level);
                JsonArray list = new JsonArray();
                list.add(courseInfo(server, account, course, cover));
                week.add("courseInfoList", list);
                weeks.add(week);
            }
            answer.addProperty("curCourseLevel", level);
            answer.addProperty("stone", stones(account));
            answer.add("weekListInfo", weeks);
            answer.add("courseLevelList", levels(courses, level));
            return answer;
        });
        server.route("POST", "/v3/course/homePop", call -> {
            JsonObject state = home(call.user());
            JsonArray pops = new JsonArray();
            for (JsonElement item : home.getAsJsonArray("pops")) {
                JsonObject pop = item.getAsJsonObject().deepCopy();
                // each pop-up is sent once per account
                if (state.getAsJsonArray("popsSent").contains(pop.get("id"))) {
                    continue;
                }
                state.getAsJsonArray("popsSent").add(pop.get("id"));
                pop.addProperty("imgUrl", cover);
                pops.add(pop);
            }
            JsonObject answer = new JsonObject();
            answer.add("popList", pops);
            return answer;
        });
        for (String path : new String[]{"/v1/course/level/list", "/v2/course/fetchCourseIntroduction"}) {
            server.route("GET", path, call -> {
                int level = level(call.user(), courses);
                JsonObject answer = new JsonObject();
                answer.add("courseLevelList", levels(courses, level));
                answer.addProperty("curCourseLevel", level);
                return answer;
            });
        }
        server.route("GET", "/v1/course/switchCourseLevel", call -> {
            Account account = call.user();
            int level = call.intParam("courseLevel", 0);
            if (!hasLevel(courses, level)) {
                throw new Failure(BackendServer.BAD_PARAMS, "没有这个级别");
            }
            home(account).addProperty("courseLevel", level);
            return null;
        });
        server.route("GET", "/v1/course/addTeacher", call -> {
            home(call.user()).getAsJsonArray("teacherAdded").add(call.intParam("fromType", 0));
            return null;
        });
        server.route("GET", "/v1/course/clickCustomize", call -> {
            home(call.user()).addProperty("customized", true);
            return null;
        });
        server.route("GET", "/v1/user/achieve/info", call -> {
            Account account = call.user();
            Set<Integer> done = doneCourses(account);
            JsonArray groups = new JsonArray();
            int lastPoem = 0;
            for (JsonElement level : courses.getAsJsonArray("levels")) {
                JsonArray cards = new JsonArray();
                for (JsonElement item : courses.getAsJsonArray("courses")) {
                    JsonObject course = item.getAsJsonObject();
                    if (course.get("courseLevel").getAsInt() != level.getAsJsonObject().get("courseLevel").getAsInt()) {
                        continue;
                    }
                    boolean lit = done.contains(course.get("courseId").getAsInt());
                    JsonObject card = new JsonObject();
                    card.addProperty("id", course.get("courseId").getAsInt());
                    card.addProperty("poemId", course.get("poemId").getAsInt());
                    card.addProperty("poemName", course.get("courseName").getAsString());
                    card.addProperty("cardUrl", cover);
                    card.addProperty("cardType", lit ? 2 : 0);
                    cards.add(card);
                    lastPoem = lit ? course.get("poemId").getAsInt() : lastPoem;
                }
                JsonObject group = new JsonObject();
                group.addProperty("level", level.getAsJsonObject().get("courseLevel").getAsInt());
                group.add("list", cards);
                groups.add(group);
            }
            JsonObject answer = new JsonObject();
            answer.add("achieveInfo", achieveInfo(home, done.size()));
            answer.add("cardList", groups);
            answer.addProperty("curPoemId", lastPoem);
            return answer;
        });
        server.route("GET", "/v1/user/achieve/view", call -> {
            int cards = doneCourses(call.user()).size();
            JsonObject answer = achieveInfo(home, cards);
            JsonArray list = new JsonArray();
            for (JsonElement item : home.getAsJsonArray("achieves")) {
                JsonObject achieve = item.getAsJsonObject().deepCopy();
                achieve.addProperty("achieveVal", cards >= achieve.get("achieveCards").getAsInt() ? 1 : 0);
                achieve.addProperty("achieveUrl", cover);
                list.add(achieve);
            }
            answer.add("achieveList", list);
            return answer;
        });
        server.route("POST", "/v1/user/achieve/popBox/click", call -> {
            home(call.user()).addProperty("achievePopClicked", true);
            return null;
        });
        server.route("GET", "/v1/user/opus/list", call -> {
            Account account = call.user();
            int page = Math.max(1, call.intParam("pageNo", 1));
            JsonArray works = new JsonArray();
            for (JsonElement item : course(account, "opus")) {
                JsonObject opus = item.getAsJsonObject();
                if (opus.has("opusUrl") || opus.has("opusAudio") || opus.has("opusVideoMix")) {
                    works.add(work(account, courses, opus));
                }
            }
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * PAGE; i < Math.min(works.size(), page * PAGE); i++) {
                list.add(works.get(i));
            }
            JsonObject answer = new JsonObject();
            answer.add("list", list);
            answer.addProperty("pageNo", page);
            answer.addProperty("pageSize", PAGE);
            return answer;
        });
        server.route("GET", "/v1/course/session/vodAuth", call -> {
            String video = call.param("aliVideoId");
            if (!home.getAsJsonArray("videos").contains(new com.google.gson.JsonPrimitive(video))) {
                throw new Failure(BackendServer.NOT_FOUND, "没有这个视频");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("auth", BackendServer.md5(video + ":" + System.currentTimeMillis()));
            return answer;
        });
        server.route("POST", "/v2/course/learnReport", call -> {
            Account account = call.user();
            JsonObject course = course(courses, call.intParam("courseId", 0));
            int id = course.get("courseId").getAsInt();
            int done = 0;
            JsonArray phases = new JsonArray();
            for (int n = 1; n <= course.get("sessions").getAsInt(); n++) {
                boolean studied = reported(account).contains(id * 100 + n);
                done += studied ? 1 : 0;
                JsonObject phase = new JsonObject();
                phase.addProperty("name", "第" + n + "课");
                phase.addProperty("starVal", studied ? "3" : "0");
                phases.add(phase);
            }
            JsonObject coupon = home.getAsJsonObject("coupon").deepCopy();
            coupon.addProperty("hasCoupon", home(account).has("coupon") ? 0 : 1);
            JsonObject answer = new JsonObject();
            answer.addProperty("courseId", id);
            answer.addProperty("courseName", course.get("courseName").getAsString());
            answer.addProperty("courseCover", cover);
            answer.addProperty("uid", account.uid);
            answer.addProperty("nickname", account.info.has("nickName") ? account.info.get("nickName").getAsString() : "");
            answer.addProperty("percent", done * 100 / course.get("sessions").getAsInt());
            answer.addProperty("interactiveNum", course(account, "reports").size());
            answer.add("phaseList", phases);
            answer.add("couponInfo", coupon);
            answer.addProperty("courseRecordId", reportId(account, id));
            // the first report of a finished course brings the course's pop-up
            JsonObject pop = home.getAsJsonObject("finishPop").deepCopy();
            if (done == course.get("sessions").getAsInt() && !home(account).getAsJsonArray("popsSent").contains(pop.get("id"))) {
                home(account).getAsJsonArray("popsSent").add(pop.get("id"));
                pop.addProperty("imgUrl", cover);
                call.transport = pop;
                answer.addProperty("isNeedPop", true);
            }
            return answer;
        });
        server.route("GET", "/v2/course/reportId", call -> {
            Account account = call.user();
            JsonObject answer = new JsonObject();
            answer.addProperty("courseReportId", reportId(account, course(courses, call.intParam("courseId", 0)).get("courseId").getAsInt()));
            return answer;
        });
        server.route("POST", "/v1/coupon/obtainCoupon", call -> {
            JsonObject state = home(call.user());
            if (state.has("coupon")) {
                throw new Failure("E0006", "优惠券已领取");
            }
            state.add("coupon", home.getAsJsonObject("coupon"));
            return home.getAsJsonObject("coupon");
        });
    }

    private static final int PAGE = 9;

    /** The account's home state: its level choice, the pop-ups sent, teachers added, the coupon. */
    static JsonObject home(Account account) {
        synchronized (account.state) {
            if (!account.state.has("home")) {
                JsonObject state = new JsonObject();
                state.add("popsSent", new JsonArray());
                state.add("teacherAdded", new JsonArray());
                account.state.add("home", state);
            }
            return account.state.getAsJsonObject("home");
        }
    }

    /** A list of the account's course state (kept by the session endpoints), empty before any. */
    private static JsonArray course(Account account, String list) {
        JsonObject state = account.state.getAsJsonObject("course");
        return state != null && state.has(list) ? state.getAsJsonArray(list) : new JsonArray();
    }

    /** The level the home shows: the one switched to, else the baby's level, else the first. */
    private static int level(Account account, JsonObject courses) {
        JsonObject state = home(account);
        if (state.has("courseLevel")) {
            return state.get("courseLevel").getAsInt();
        }
        int level = account.info.has("userLevel") ? account.info.get("userLevel").getAsInt() : 0;
        return hasLevel(courses, level) ? level : courses.getAsJsonArray("levels").get(0).getAsJsonObject().get("courseLevel").getAsInt();
    }

    private static boolean hasLevel(JsonObject courses, int level) {
        for (JsonElement item : courses.getAsJsonArray("levels")) {
            if (item.getAsJsonObject().get("courseLevel").getAsInt() == level) {
                return true;
            }
        }
        return false;
    }

    private static JsonArray levels(JsonObject courses, int current) {
        JsonArray levels = new JsonArray();
        for (JsonElement item : courses.getAsJsonArray("levels")) {
            JsonObject level = item.getAsJsonObject().deepCopy();
            level.addProperty("selected", level.get("courseLevel").getAsInt() == current);
            levels.add(level);
        }
        return levels;
    }

    private static JsonObject course(JsonObject courses, int courseId) throws Failure {
        for (JsonElement item : courses.getAsJsonArray("courses")) {
            if (item.getAsJsonObject().get("courseId").getAsInt() == courseId) {
                return item.getAsJsonObject();
            }
        }
        throw new Failure(BackendServer.NOT_FOUND, "没有这个课程");
    }

    /** A course as the home lists it: open when it is a trial everyone gets or marked paid. */
    private static JsonObject courseInfo(BackendServer server, Account account, JsonObject course, String cover) {
        int id = course.get("courseId").getAsInt();
        int done = 0;
        for (int n = 1; n <= course.get("sessions").getAsInt(); n++) {
            done += reported(account).contains(id * 100 + n) ? 1 : 0;
        }
        boolean trial = course.get("isExpClass").getAsInt() == 1;
        JsonObject info = new JsonObject();
        info.addProperty("courseId", id);
        info.addProperty("weekCourseId", course.get("weekId").getAsInt());
        info.addProperty("courseName", course.get("courseName").getAsString());
        info.addProperty("courseTypeName", course.get("courseTypeName").getAsString());
        info.addProperty("courseCover", cover);
        info.addProperty("isExpClass", trial ? 1 : 0);
        info.addProperty("isOpen", trial || course(account, "paid").contains(new com.google.gson.JsonPrimitive(id)) ? 1 : 0);
        info.addProperty("learnProgress", done * 100 / course.get("sessions").getAsInt());
        info.addProperty("resourceUrl", server.url("/files/course/" + id + ".zip"));
        info.addProperty("resourceVersion", course.get("resourceVersion").getAsLong());
        return info;
    }

    /** The sessions the account reported answers in. */
    private static Set<Integer> reported(Account account) {
        Set<Integer> sessions = new HashSet<>();
        for (JsonElement item : course(account, "reports")) {
            sessions.add(item.getAsJsonObject().get("sessionId").getAsInt());
        }
        return sessions;
    }

    /** The courses the account studied in: each lights its poem card. */
    private static Set<Integer> doneCourses(Account account) {
        Set<Integer> done = new HashSet<>();
        for (int session : reported(account)) {
            done.add(session / 100);
        }
        return done;
    }

    private static int stones(Account account) {
        int stones = 0;
        for (JsonElement item : course(account, "reports")) {
            stones += item.getAsJsonObject().get("stoneVal").getAsInt();
        }
        return stones;
    }

    /** The badge reached with [cards] cards, its progress to the next one. */
    private static JsonObject achieveInfo(JsonObject home, int cards) {
        JsonObject info = new JsonObject();
        int level = 0;
        int next = 0;
        String name = "";
        for (JsonElement item : home.getAsJsonArray("achieves")) {
            JsonObject achieve = item.getAsJsonObject();
            if (cards >= achieve.get("achieveCards").getAsInt()) {
                level = achieve.get("id").getAsInt();
                name = achieve.get("achieveName").getAsString();
            } else if (next == 0) {
                next = achieve.get("achieveCards").getAsInt();
            }
        }
        info.addProperty("achieveLevel", level);
        info.addProperty("achieveName", name);
        info.addProperty("receiveCards", cards);
        info.addProperty("nextAchieveCards", next == 0 ? cards : next);
        info.addProperty("currentAchieveProcess", next == 0 ? 100 : cards * 100 / next);
        return info;
    }

    private static JsonObject work(Account account, JsonObject courses, JsonObject opus) throws Failure {
        JsonObject work = new JsonObject();
        work.addProperty("opusId", String.valueOf(opus.has("opusId") ? opus.get("opusId").getAsInt() : opus.get("requestId").getAsString().hashCode()));
        work.addProperty("opusUrl", opus.has("opusUrl") ? opus.get("opusUrl").getAsString() : stored(opus, "opusAudio"));
        work.addProperty("opusVideoMix", stored(opus, "opusVideoMix"));
        work.addProperty("courseName", course(courses, opus.get("courseId").getAsInt()).get("courseName").getAsString());
        work.addProperty("uid", account.uid);
        work.addProperty("author", account.info.has("nickName") ? account.info.get("nickName").getAsString() : "");
        return work;
    }

    /** The address in storage of the object key the app reported as the work's [field], or "". */
    private static String stored(JsonObject opus, String field) {
        return opus.has(field) ? CourseRoutes.storage().url() + "/" + opus.get(field).getAsString() : "";
    }

    private static int reportId(Account account, int courseId) {
        return Integer.parseInt(account.uid) * 1000 + courseId;
    }

    /** A one-pixel PNG: the placeholder of the covers, cards and pop-up images. */
    private static byte[] png() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB), "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
