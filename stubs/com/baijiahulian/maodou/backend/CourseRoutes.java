package com.baijiahulian.maodou.backend;

import com.baijiahulian.maodou.backend.BackendServer.Account;
import com.baijiahulian.maodou.backend.BackendServer.Failure;
import com.baijiahulian.maodou.backend.BackendServer.Raw;
import com.baijiahulian.maodou.tos.server.TosServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The backend stand-in's course endpoints, from session.json: the course zips (course.json and
 * filelist.json of course.v3 with placeholder media, served at /files/course/<courseId>.zip), the
 * session statuses, reports and results, works (opus) and public uploads, and the storage token.
 * An account's reports, works and uploads are kept in its state under "course".
 */
public final class CourseRoutes {

    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR4nGP4f4LhPwAHWALHp8n2ggAAAABJRU5ErkJggg==");
    /** A json: an empty half-second Lottie animation that also reads as lyrics of one line. */
    private static final byte[] LOTTIE = ("{\"v\":\"5.7.4\",\"fr\":30,\"ip\":0,\"op\":15,\"w\":10,\"h\":10,\"layers\":[],\"assets\":[],"
            + "\"sents\":[{\"start\":0,\"end\":1,\"content\":\"\"}]}")
            .getBytes(StandardCharsets.UTF_8);
    private static TosServer storage;

    private CourseRoutes() {
    }

    /** The object storage whose credentials the token endpoint hands out (started on first use). */
    public static synchronized TosServer storage() {
        if (storage == null) {
            try {
                storage = new TosServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return storage;
    }

    /** The address of course [courseId]'s zip on [server]. */
    public static String zipUrl(BackendServer server, int courseId) {
        return server.url("/files/course/" + courseId + ".zip");
    }

    static void install(BackendServer server) {
        JsonObject data = server.data("session");
        // the course of the camera recording (104) is kept in its own data file
        merge(data, server.data("camera"));
        for (Map.Entry<String, JsonElement> course : data.getAsJsonObject("courses").entrySet()) {
            server.publish("course/" + course.getKey() + ".zip", courseZip(data, course.getKey()), "application/zip");
        }
        // the two cocos games the app loads online: the placeholder game page under the game's name
        for (String game : new String[]{"findWords", "findDifferent"}) {
            server.page("GET", "/games/" + game, call -> new Raw(gamePage(game), "text/html; charset=utf-8"));
        }
        server.route("GET", "/v1/course/session/verifySession", call -> {
            JsonObject state = state(call.user());
            JsonObject statuses = new JsonObject();
            for (JsonElement id : course(data, call.param("courseId")).getAsJsonArray("sessions")) {
                JsonObject session = data.getAsJsonObject("sessions").getAsJsonObject(id.getAsString());
                JsonObject status = new JsonObject();
                status.addProperty("isStudy", false);
                status.addProperty("isOpen", isOpen(data, state, id.getAsInt()) ? 1 : 0);
                status.addProperty("starVal", stars(state, id.getAsInt()));
                status.addProperty("name", session.get("name").getAsString());
                JsonArray list = new JsonArray();
                list.add(id.getAsInt());
                status.add("sessionList", list);
                statuses.add(id.getAsString(), status);
            }
            return statuses;
        });
        server.route("GET", "/v1/course/fetchTeacherVideo", call -> {
            call.user();
            return data.get("teacherVideo");
        });
        server.route("POST", "/v2/course/attendanceReport", call -> {
            add(state(call.user()), "attendance", call.param("courseId"));
            return null;
        });
        server.route("POST", "/v1/course/session/report", call -> {
            session(data, call.intParam("sessionId", 0));
            if (!isOpen(data, state(call.user()), call.intParam("sessionId", 0))) {
                throw new Failure("E0403", "课时未解锁");
            }
            JsonObject report = new JsonObject();
            for (String key : new String[]{"sessionId", "questionId", "qTypeId", "stoneVal", "score", "learnDuration"}) {
                report.addProperty(key, call.intParam(key, 0));
            }
            report.addProperty("voiceResult", call.param("voiceResult", ""));
            report.addProperty("voiceUrl", call.param("voiceUrl", ""));
            report.addProperty("requestId", call.param("requestId", ""));
            state(call.user()).getAsJsonArray("reports").add(report);
            JsonObject answer = new JsonObject();
            answer.addProperty("stoneVal", call.intParam("stoneVal", 0));
            return answer;
        });
        server.route("POST", "/v1/course/session/result", call -> {
            JsonObject state = state(call.user());
            int sessionId = call.intParam("sessionId", 0);
            session(data, sessionId);
            JsonObject answer = new JsonObject();
            int stars = stars(state, sessionId);
            answer.addProperty("starVal", stars);
            JsonArray cards = new JsonArray();
            if (stars > 0) {
                cards.add(card(data, sessionId));
            }
            answer.add("poemCardInfo_xx", cards);
            return answer;
        });
        server.route("POST", "/v1/user/opus/hasOpus", call -> {
            JsonObject opus = findOpus(state(call.user()), call.intParam("courseId", 0), call.intParam("sessionId", 0));
            JsonObject answer = new JsonObject();
            answer.addProperty("hasOpus", opus != null && opus.has("opusUrl"));
            answer.addProperty("opusUrl", opus != null && opus.has("opusUrl") ? opus.get("opusUrl").getAsString() : "");
            answer.addProperty("starVal", opus != null ? opus.get("starVal").getAsInt() : 0);
            return answer;
        });
        server.route("POST", "/v2/opus/post", call -> {
            JsonObject state = state(call.user());
            JsonObject opus = new JsonObject();
            JsonArray works = state.getAsJsonArray("opus");
            opus.addProperty("opusId", Integer.parseInt(call.user().uid) * 100 + works.size() + 1);
            opus.addProperty("courseId", call.intParam("courseId", 0));
            opus.addProperty("sessionId", call.intParam("sessionId", 0));
            opus.addProperty("starVal", call.intParam("starVal", 0));
            works.add(opus);
            JsonObject answer = new JsonObject();
            answer.addProperty("opusId", opus.get("opusId").getAsInt());
            return answer;
        });
        server.route("POST", "/v2/opus/audio", call -> {
            return reported(opusById(state(call.user()), call.intParam("opusId", 0)), "opusAudio", call.param("opusAudio"));
        });
        server.route("POST", "/v2/opus/videoMix", call -> {
            return reported(opusById(state(call.user()), call.intParam("opusId", 0)), "opusVideoMix", call.param("opusVideoMix"));
        });
        server.route("POST", "/v1/user/opus/upload", call -> {
            JsonObject state = state(call.user());
            byte[] file = call.files.get("file");
            if (file == null) {
                throw new Failure(BackendServer.BAD_PARAMS, "缺少参数 file");
            }
            JsonObject opus = new JsonObject();
            String requestId = UUID.randomUUID().toString().replace("-", "");
            opus.addProperty("requestId", requestId);
            for (String key : new String[]{"courseId", "sessionId", "questionId", "starVal"}) {
                opus.addProperty(key, call.intParam(key, 0));
            }
            opus.addProperty("fileDuration", call.param("fileDuration", ""));
            opus.addProperty("opusUrl", server.publish("opus/" + requestId + ".mp4", file, "video/mp4"));
            state.getAsJsonArray("opus").add(opus);
            JsonObject answer = new JsonObject();
            answer.addProperty("requestId", requestId);
            return answer;
        });
        server.route("GET", "/v1/user/opus/loop", call -> {
            String requestId = call.param("requestId");
            for (JsonElement item : state(call.user()).getAsJsonArray("opus")) {
                JsonObject opus = item.getAsJsonObject();
                if (opus.has("requestId") && opus.get("requestId").getAsString().equals(requestId)) {
                    JsonObject answer = new JsonObject();
                    // the upload is stored at once: the work is done
                    answer.addProperty("status", 1);
                    JsonArray cards = new JsonArray();
                    cards.add(card(data, opus.get("sessionId").getAsInt()));
                    answer.add("poemCard", cards);
                    return answer;
                }
            }
            throw new Failure(BackendServer.NOT_FOUND, "没有这个作品");
        });
        server.route("POST", "/v1/pub/upload", call -> {
            byte[] file = call.files.get("file");
            if (file == null) {
                throw new Failure(BackendServer.BAD_PARAMS, "缺少参数 file");
            }
            String name = call.param("dir", "pub") + "/" + UUID.randomUUID().toString().replace("-", "");
            String url = server.publish(name, file, "application/octet-stream");
            add(state(call.user()), "uploads", url);
            JsonObject answer = new JsonObject();
            answer.addProperty("upUrl", url);
            return answer;
        });
        server.route("GET", "/v2/volc/tos/token", call ->
                new Raw(storage().issueToken().getBytes(StandardCharsets.UTF_8), "application/json"));
    }

    /** The placeholder cocos game page (build/game-pages/cocos.html) under [name]. */
    private static byte[] gamePage(String name) {
        try (java.io.InputStream in = CourseRoutes.class.getResourceAsStream("/game-pages/cocos.html")) {
            return new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next().replace("GAME", name).getBytes(StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** The account's course state: reports, works (opus), uploads, attendance; paid course ids if marked. */
    public static JsonObject state(Account account) {
        synchronized (account.state) {
            if (!account.state.has("course")) {
                JsonObject state = new JsonObject();
                for (String key : new String[]{"reports", "opus", "uploads", "attendance", "paid"}) {
                    state.add(key, new JsonArray());
                }
                account.state.add("course", state);
            }
            return account.state.getAsJsonObject("course");
        }
    }

    /** Adds the entries and list items of [extra] to the same parts of [data]. */
    private static void merge(JsonObject data, JsonObject extra) {
        for (Map.Entry<String, JsonElement> part : extra.entrySet()) {
            if (part.getValue().isJsonArray()) {
                data.getAsJsonArray(part.getKey()).addAll(part.getValue().getAsJsonArray());
            } else {
                part.getValue().getAsJsonObject().entrySet().forEach(e -> data.getAsJsonObject(part.getKey()).add(e.getKey(), e.getValue()));
            }
        }
    }

    private static void add(JsonObject state, String list, String value) {
        state.getAsJsonArray(list).add(value);
    }

    private static JsonObject course(JsonObject data, String courseId) throws Failure {
        JsonObject course = data.getAsJsonObject("courses").getAsJsonObject(courseId);
        if (course == null) {
            throw new Failure(BackendServer.NOT_FOUND, "没有这个课程");
        }
        return course;
    }

    private static JsonObject session(JsonObject data, int sessionId) throws Failure {
        JsonObject session = data.getAsJsonObject("sessions").getAsJsonObject(String.valueOf(sessionId));
        if (session == null) {
            throw new Failure(BackendServer.NOT_FOUND, "没有这个课时");
        }
        return session;
    }

    /** Free sessions are open to everyone; the others once their course is marked paid. */
    private static boolean isOpen(JsonObject data, JsonObject state, int sessionId) {
        for (JsonElement free : data.getAsJsonArray("free")) {
            if (free.getAsInt() == sessionId) {
                return true;
            }
        }
        return state.getAsJsonArray("paid").contains(new com.google.gson.JsonPrimitive(sessionId / 100));
    }

    /** Stars of a session: the mean of the stones its questions were last reported with. */
    private static int stars(JsonObject state, int sessionId) {
        Map<Integer, Integer> stones = new LinkedHashMap<>();
        for (JsonElement item : state.getAsJsonArray("reports")) {
            JsonObject report = item.getAsJsonObject();
            if (report.get("sessionId").getAsInt() == sessionId) {
                stones.put(report.get("questionId").getAsInt(), report.get("stoneVal").getAsInt());
            }
        }
        if (stones.isEmpty()) {
            return 0;
        }
        int sum = 0;
        for (int stone : stones.values()) {
            sum += stone;
        }
        return Math.max(1, Math.min(3, Math.round((float) sum / stones.size())));
    }

    private static JsonObject card(JsonObject data, int sessionId) {
        JsonObject card = data.getAsJsonObject("cards").getAsJsonObject(String.valueOf(sessionId / 100)).deepCopy();
        card.addProperty("id", sessionId);
        card.addProperty("cardType", 1);
        return card;
    }

    private static JsonObject findOpus(JsonObject state, int courseId, int sessionId) {
        JsonObject found = null;
        for (JsonElement item : state.getAsJsonArray("opus")) {
            JsonObject opus = item.getAsJsonObject();
            if (opus.get("courseId").getAsInt() == courseId && opus.get("sessionId").getAsInt() == sessionId) {
                found = opus;
            }
        }
        return found;
    }

    /** Stores the object key the app reports as the work's [field]; answers the work's id (the app reads a non-null answer as done). */
    private static JsonObject reported(JsonObject opus, String field, String key) {
        opus.addProperty(field, key);
        JsonObject answer = new JsonObject();
        answer.addProperty("opusId", opus.get("opusId").getAsInt());
        return answer;
    }

    private static JsonObject opusById(JsonObject state, int opusId) throws Failure {
        for (JsonElement item : state.getAsJsonArray("opus")) {
            JsonObject opus = item.getAsJsonObject();
            if (opus.has("opusId") && opus.get("opusId").getAsInt() == opusId) {
                return opus;
            }
        }
        throw new Failure(BackendServer.NOT_FOUND, "没有这个作品");
    }

    // ---- the course zip ----

    /**
     * One folder named after the course holding course.json (courseInfoList: one entry per
     * session, holding that session), filelist.json and res/ with a placeholder file per media
     * uuid the data names.
     */
    static byte[] courseZip(JsonObject data, String courseId) {
        try {
            JsonObject course = course(data, courseId);
            JsonObject model = new JsonObject();
            model.addProperty("courseId", Integer.parseInt(courseId));
            JsonArray infos = new JsonArray();
            int order = 0;
            for (JsonElement id : course.getAsJsonArray("sessions")) {
                JsonObject source = session(data, id.getAsInt());
                JsonObject session = new JsonObject();
                session.addProperty("sessionId", id.getAsInt());
                session.addProperty("sessionOrder", ++order);
                session.addProperty("sessionType", source.get("sessionType").getAsInt());
                session.addProperty("sessionTypeName", source.get("name").getAsString());
                JsonObject body = source.has("sessionBody") ? source.getAsJsonObject("sessionBody").deepCopy() : new JsonObject();
                if (!body.has("sessionVideoUrl")) {
                    body.addProperty("sessionVideoUrl", "v_main");
                }
                session.add("sessionBody", body);
                JsonArray questions = new JsonArray();
                int number = 0;
                for (JsonElement name : source.getAsJsonArray("questions")) {
                    JsonObject question = data.getAsJsonObject("templates").getAsJsonObject(name.getAsString()).deepCopy();
                    question.addProperty("questionId", id.getAsInt() * 100 + ++number);
                    question.addProperty("questionOrder", number);
                    // the questions follow one another on the session video, 8 s apart
                    for (JsonElement extend : question.getAsJsonArray("qExtend")) {
                        JsonObject mark = extend.getAsJsonObject();
                        if (mark.get("typeEnum").getAsString().toLowerCase(Locale.ROOT).endsWith("timestamp")) {
                            mark.addProperty("content", mark.get("content").getAsLong() + (number - 1) * 8000L);
                        }
                    }
                    questions.add(question);
                }
                session.add("questionList", questions);
                JsonObject info = new JsonObject();
                info.addProperty("id", id.getAsInt());
                info.addProperty("name", source.get("name").getAsString());
                info.addProperty("order", order);
                JsonArray sessions = new JsonArray();
                sessions.add(session);
                info.add("sessionList", sessions);
                infos.add(info);
            }
            model.add("courseInfoList", infos);

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                JsonArray fileList = new JsonArray();
                for (Map.Entry<String, JsonElement> file : data.getAsJsonObject("files").entrySet()) {
                    String type = file.getValue().getAsString();
                    if (type.equals("lottie")) {
                        // an animation's zip with its folder unpacked beside it, as views read it
                        type = "zip";
                        put(zip, courseId + "/res/" + file.getKey() + "/data.json", LOTTIE);
                        put(zip, courseId + "/res/" + file.getKey() + "/images/img_0.png", PNG);
                    }
                    String path = "res/" + file.getKey() + "." + type;
                    byte[] content = placeholder(type, file.getKey());
                    put(zip, courseId + "/" + path, content);
                    JsonObject entry = new JsonObject();
                    entry.addProperty("uuid", file.getKey());
                    entry.addProperty("url", path);
                    entry.addProperty("md5", BackendServer.md5(content));
                    entry.addProperty("original", file.getKey() + "." + type);
                    fileList.add(entry);
                }
                JsonObject files = new JsonObject();
                files.addProperty("courseId", Integer.parseInt(courseId));
                files.add("fileList", fileList);
                put(zip, courseId + "/course.json", model.toString().getBytes(StandardCharsets.UTF_8));
                put(zip, courseId + "/filelist.json", files.toString().getBytes(StandardCharsets.UTF_8));
            }
            return bytes.toByteArray();
        } catch (IOException | Failure e) {
            throw new IllegalStateException("course " + courseId, e);
        }
    }

    /** A small file of the type: a one-pixel PNG, an empty animation for json, a zip holding one folder, else a few named bytes. */
    private static byte[] placeholder(String type, String name) throws IOException {
        if (type.equals("png")) {
            return PNG;
        }
        if (type.equals("json")) {
            return LOTTIE;
        }
        if (type.equals("zip")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry(name + "/"));
                put(zip, name + "/data.json", "{}".getBytes(StandardCharsets.UTF_8));
            }
            return bytes.toByteArray();
        }
        return (type + ":" + name).getBytes(StandardCharsets.UTF_8);
    }

    private static void put(ZipOutputStream zip, String name, byte[] content) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(content);
        zip.closeEntry();
    }
}
