package com.baijiahulian.maodou.backend;

import com.baijiahulian.maodou.backend.BackendServer.Account;
import com.baijiahulian.maodou.backend.BackendServer.Failure;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The backend stand-in's picture-book endpoints (picBook/*) from picture.json. Each
 * book's resource zip (course.json, filelist.json and placeholder media in one folder, as
 * CourseResourceLoader reads it) and its reading page bundle (web-mobile/index.html for web books,
 * index.html for cocos books: plain pages that speak the app's bridges) are built from the data
 * and published under /files/picture/. A book is readable when its data gives it free (charge 1),
 * when the account is marked `pictureVip` or when the account spent a reading coupon on it.
 */
final class PictureRoutes {

    /** A 1x1 solid PNG: covers and page backgrounds. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
    /** An MPEG audio frame header followed by silence: line audio. */
    private static final byte[] MP3 = new byte[417];

    static {
        MP3[0] = (byte) 0xFF;
        MP3[1] = (byte) 0xFB;
        MP3[2] = (byte) 0x90;
    }

    private static final Gson GSON = new Gson();

    private PictureRoutes() {
    }

    static void install(BackendServer server) {
        JsonObject data = server.data("picture");
        Map<Integer, JsonObject> books = new LinkedHashMap<>();
        for (JsonElement item : data.getAsJsonArray("books")) {
            JsonObject book = item.getAsJsonObject();
            int id = book.get("picBookId").getAsInt();
            books.put(id, book);
            String page = server.publish("picture/" + id + "/web.zip", webBundle(book), "application/zip");
            book.addProperty("resourceUrl", server.publish("picture/" + id + "/book.zip", resourceZip(book, page), "application/zip"));
            book.addProperty("coverImg", server.publish("picture/" + id + "/cover.png", PNG, "image/png"));
        }

        server.route("POST", "/v1/picBook/homeList", call -> {
            JsonObject state = state(call.user());
            int chosen = state.has("level") ? state.get("level").getAsInt() : data.get("defaultLevel").getAsInt();
            JsonArray levels = new JsonArray();
            JsonArray groups = new JsonArray();
            for (JsonElement item : data.getAsJsonArray("levels")) {
                JsonObject level = item.getAsJsonObject().deepCopy();
                level.addProperty("isSelected", level.get("levelId").getAsInt() == chosen);
                levels.add(level);
                JsonObject group = level.deepCopy();
                JsonArray items = new JsonArray();
                for (JsonObject book : books.values()) {
                    if (book.get("levelId").equals(level.get("levelId"))) {
                        items.add(model(book, level, state));
                    }
                }
                group.add("items", items);
                groups.add(group);
            }
            JsonObject answer = new JsonObject();
            answer.add("list", groups);
            answer.add("levelList", levels);
            answer.addProperty("isVip", vip(call.account));
            answer.addProperty("curHbLevel", chosen);
            answer.addProperty("chosenLevelId", chosen);
            JsonObject banner = new JsonObject();
            banner.addProperty("isVip", vip(call.account));
            answer.add("bannerInfo", banner);
            return answer;
        });
        server.route("POST", "/v1/picBook/homeInfo", call -> {
            JsonObject state = state(call.user());
            JsonObject invite = new JsonObject();
            invite.addProperty("isVip", vip(call.account));
            invite.addProperty("remindTicketCnt", coupons(state, data));
            JsonObject answer = new JsonObject();
            answer.addProperty("isVip", vip(call.account));
            answer.add("inviteInfo", invite);
            answer.add("extInfo", new JsonObject());
            return answer;
        });
        server.route("POST", "/v1/picBook/setChosenLevelId", call -> {
            int level = call.intParam("levelId", 0);
            boolean known = false;
            for (JsonElement item : data.getAsJsonArray("levels")) {
                known |= item.getAsJsonObject().get("levelId").getAsInt() == level;
            }
            if (!known) {
                throw new Failure(BackendServer.BAD_PARAMS, "没有这个等级");
            }
            state(call.user()).addProperty("level", level);
            return null;
        });
        server.route("GET", "/v1/picBook/viewRight", call -> {
            JsonObject book = book(books, call);
            JsonObject state = state(call.user());
            JsonObject answer = new JsonObject();
            answer.addProperty("canRead", readable(book, call.account, state) ? 1 : 0);
            answer.addProperty("remaindReadCoupon", coupons(state, data));
            answer.addProperty("tips", "");
            return answer;
        });
        server.route("GET", "/v1/picBook/consumeTicket", call -> {
            JsonObject book = book(books, call);
            JsonObject state = state(call.user());
            if (!readable(book, call.account, state)) {
                int left = coupons(state, data);
                if (left <= 0) {
                    throw new Failure("E0006", "阅读券不足");
                }
                state.addProperty("coupons", left - 1);
                set(state, "unlocked").add(book.get("picBookId"));
            }
            return null;
        });
        server.route("POST", "/v1/picBook/session/report", call -> {
            JsonObject book = book(books, call);
            JsonArray read = set(state(call.user()), "read");
            if (!read.contains(book.get("picBookId"))) {
                read.add(book.get("picBookId"));
            }
            return new JsonObject(); // the app's ResultTransformer takes no report without data
        });
        server.route("GET", "/v1/picBook/getFinishCount", call -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("finishedCount", set(state(call.user()), "read").size());
            return answer;
        });
        server.route("POST", "/v1/picBook/recite/upload", call -> {
            Account account = call.user();
            JsonObject book = book(books, call);
            byte[] file = call.files.get("file");
            if (file == null) {
                throw new Failure(BackendServer.BAD_PARAMS, "缺少参数 file");
            }
            JsonObject records = set(state(account), "recites", new JsonObject());
            String key = book.get("picBookId").getAsString();
            JsonObject info = new JsonObject();
            info.addProperty("id", records.size() + 1);
            info.addProperty("uid", account.uid);
            info.addProperty("picBookId", book.get("picBookId").getAsInt());
            info.addProperty("sessionId", call.intParam("sessionId", 0));
            for (String name : new String[]{"score", "hintCnt", "wrongCnt", "process"}) {
                info.addProperty(name, call.intParam(name, 0));
            }
            info.addProperty("opusDesc", call.param("opusDesc", ""));
            info.addProperty("uploadCdn", server.publish("picture/recite/" + account.uid + "/" + key + ".wav", file, "audio/wav"));
            JsonObject old = records.has(key) ? records.getAsJsonObject(key) : null;
            int best = Math.max(old == null ? 0 : old.get("maxScore").getAsInt(), info.get("score").getAsInt());
            JsonObject record = new JsonObject();
            record.add("info", info);
            record.addProperty("maxScore", best);
            records.add(key, record);
            return reciteResult(record);
        });
        server.route("GET", "/v1/picBook/recite/record", call -> {
            JsonObject book = book(books, call);
            JsonObject records = set(state(call.user()), "recites", new JsonObject());
            String key = book.get("picBookId").getAsString();
            return records.has(key) ? reciteResult(records.getAsJsonObject(key)) : new JsonObject();
        });
    }

    /** What the app shows of a book, with this account's progress. */
    private static JsonObject model(JsonObject book, JsonObject level, JsonObject state) {
        JsonObject model = new JsonObject();
        for (String name : new String[]{"picBookId", "bookName", "bookEnName", "bookOrder", "levelId", "charge",
                "picbookType", "resourceUrl", "coverImg"}) {
            model.add(name, book.get(name));
        }
        model.add("levelName", level.get("levelName"));
        model.addProperty("resourceVersion", 1);
        model.add("poem_info", book.get("poem"));
        model.addProperty("hasRead", set(state, "read").contains(book.get("picBookId")) ? 1 : 0);
        JsonObject records = set(state, "recites", new JsonObject());
        String key = book.get("picBookId").getAsString();
        model.addProperty("hasRecite", records.has(key) ? 1 : 0);
        model.addProperty("score", records.has(key) ? records.getAsJsonObject(key).get("maxScore").getAsInt() : 0);
        return model;
    }

    private static JsonObject reciteResult(JsonObject record) {
        JsonObject answer = record.deepCopy();
        answer.addProperty("rankVal", 0);
        answer.add("tips", new JsonObject());
        return answer;
    }

    private static JsonObject book(Map<Integer, JsonObject> books, BackendServer.Call call) throws Failure {
        JsonObject book = books.get(call.intParam("picBookId", 0));
        if (book == null) {
            throw new Failure(BackendServer.NOT_FOUND, "没有这本绘本");
        }
        return book;
    }

    private static boolean readable(JsonObject book, Account account, JsonObject state) {
        return book.get("charge").getAsInt() != 2 || vip(account) == 1 || set(state, "unlocked").contains(book.get("picBookId"));
    }

    private static int vip(Account account) {
        return account != null && account.state.has("pictureVip") && account.state.get("pictureVip").getAsBoolean() ? 1 : 0;
    }

    private static int coupons(JsonObject state, JsonObject data) {
        return state.has("coupons") ? state.get("coupons").getAsInt() : data.get("readCoupons").getAsInt();
    }

    private static JsonObject state(Account account) {
        return set(account.state, "picture", new JsonObject());
    }

    private static JsonArray set(JsonObject state, String name) {
        return set(state, name, new JsonArray());
    }

    @SuppressWarnings("unchecked")
    private static <T extends JsonElement> T set(JsonObject state, String name, T empty) {
        synchronized (state) {
            if (!state.has(name)) {
                state.add(name, empty);
            }
            return (T) state.get(name);
        }
    }

    /** The book's resource package: course.json, filelist.json and the media they name. */
    private static byte[] resourceZip(JsonObject book, String pageUrl) {
        int id = book.get("picBookId").getAsInt();
        String dir = id + "/";
        Map<String, byte[]> files = new LinkedHashMap<>();
        JsonArray fileList = new JsonArray();
        String bg = "pb" + id + "_bg";
        addFile(files, fileList, dir, bg, "bg.png", PNG);
        JsonArray questions = new JsonArray();
        String[] lines = book.getAsJsonObject("poem").get("content").getAsString().split("\\|");
        for (int i = 0; i < lines.length; i++) {
            String audio = "pb" + id + "_a" + i, lrc = "pb" + id + "_l" + i;
            addFile(files, fileList, dir, audio, "line" + i + ".mp3", MP3);
            StringBuilder sents = new StringBuilder("{\"sents\":[");
            for (int c = 0; c < lines[i].length(); c++) {
                sents.append(c == 0 ? "" : ",").append("{\"start\":").append(c * 0.5).append(",\"end\":")
                        .append(c * 0.5 + 0.5).append(",\"content\":\"").append(lines[i].charAt(c)).append("\"}");
            }
            addFile(files, fileList, dir, lrc, "line" + i + ".json", sents.append("]}").toString().getBytes(StandardCharsets.UTF_8));
            JsonObject body = new JsonObject();
            body.addProperty("text", lines[i]);
            body.addProperty("audio", audio);
            JsonObject answerText = new JsonObject();
            answerText.addProperty("text", lines[i]);
            JsonObject question = new JsonObject();
            question.addProperty("questionId", id * 100 + 10 + i);
            question.addProperty("questionOrder", i + 1);
            question.addProperty("qTypeId", 9);
            question.add("qBody", array(body));
            question.add("qAnswer", array(answerText));
            question.add("qAnswerInfo", array(body));
            question.addProperty("qCont2", lrc);
            question.addProperty("qCont3", bg);
            questions.add(question);
        }
        JsonObject read = session(id * 100 + 1, 9, new JsonArray());
        read.addProperty("lottieUrl", pageUrl);
        read.add("picbookType", book.get("picbookType"));
        JsonObject recite = session(id * 100 + 2, 8, questions);
        recite.addProperty("lottieUrl", bg);
        JsonObject course = new JsonObject();
        course.addProperty("courseId", id);
        JsonArray chapters = new JsonArray();
        chapters.add(json("id", 9, "name", "阅读", "sessionList", array(read)));
        JsonArray reciting = array(recite);
        reciting.add(session(id * 100 + 3, 10, new JsonArray()));
        reciting.add(session(id * 100 + 4, 11, new JsonArray()));
        chapters.add(json("id", 10, "name", "诗词", "sessionList", reciting));
        course.add("courseInfoList", chapters);
        JsonObject fileModel = new JsonObject();
        fileModel.addProperty("courseId", id);
        fileModel.add("fileList", fileList);
        files.put(dir + "course.json", course.toString().getBytes(StandardCharsets.UTF_8));
        files.put(dir + "filelist.json", fileModel.toString().getBytes(StandardCharsets.UTF_8));
        return BackendServer.zip(files);
    }

    /** The reading page: a plain page that reports it has loaded and that the book was read, over the app's bridge. */
    private static byte[] webBundle(JsonObject book) {
        String title = book.get("bookName").getAsString();
        Map<String, byte[]> files = new LinkedHashMap<>();
        if (book.get("picbookType").getAsInt() == 2) {
            files.put("index.html", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                    + "<body onclick=\"WebViewJavascriptBridge.callHandler('onStop')\"><h1>" + title + "</h1><script>"
                    + "function ready(){WebViewJavascriptBridge.registerHandler('startScene',function(){"
                    + "WebViewJavascriptBridge.callHandler('onSceneStart','{\"sceneId\":1}');});"
                    + "WebViewJavascriptBridge.callHandler('onStart');}"
                    + "var wait=setInterval(function(){if(window.WebViewJavascriptBridge){clearInterval(wait);ready();}},50);"
                    + "</script></body></html>").getBytes(StandardCharsets.UTF_8));
        } else {
            files.put("web-mobile/index.html", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                    + "<body onclick=\"maodou.openNativePage()\"><h1>" + title + "</h1><script>"
                    + "maodou.loadScene('start');maodou.loadFinished();</script></body></html>").getBytes(StandardCharsets.UTF_8));
        }
        return BackendServer.zip(files);
    }

    private static void addFile(Map<String, byte[]> files, JsonArray list, String dir, String uuid, String name, byte[] body) {
        files.put(dir + name, body);
        JsonObject info = new JsonObject();
        info.addProperty("uuid", uuid);
        info.addProperty("url", name);
        info.addProperty("md5", BackendServer.md5(body));
        info.addProperty("original", name);
        list.add(info);
    }

    /** An object of the given name/value pairs. */
    private static JsonObject json(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            object.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
        }
        return object;
    }

    private static JsonObject session(int id, int type, JsonArray questions) {
        return json("sessionId", id, "sessionType", type, "questionList", questions);
    }

    private static JsonArray array(JsonElement item) {
        JsonArray array = new JsonArray();
        array.add(item);
        return array;
    }
}
