package com.baijiahulian.maodou.backend;

import com.baijiahulian.maodou.backend.BackendServer.Account;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The backend stand-in's radio: each user's radio list (the tracks of radio.json up to the
 * user's chosen level; none before a level is chosen), each track's audio a small silent WAV
 * made and published here.
 */
final class RadioRoutes {

    private RadioRoutes() {
    }

    static void install(BackendServer server) {
        JsonArray tracks = server.data("radio").getAsJsonArray("tracks");
        for (JsonElement item : tracks) {
            JsonObject track = item.getAsJsonObject();
            int id = track.get("radio_id").getAsInt();
            track.addProperty("radio_order", id - 300);
            track.addProperty("audio_url", server.publish("radio/" + id + ".wav", silence(track.get("seconds").getAsInt()), "audio/wav"));
        }
        server.route("GET", "/v2/course/radio/userRadio", call -> {
            Account account = call.user();
            int level = account.info.has("userLevel") ? account.info.get("userLevel").getAsInt() : 0;
            JsonArray radios = new JsonArray();
            for (JsonElement item : tracks) {
                if (item.getAsJsonObject().get("level").getAsInt() <= level) {
                    radios.add(item);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("radios", radios);
            return answer;
        });
    }

    /** A mono 8 kHz 16-bit PCM WAV of [seconds] of silence. */
    static byte[] silence(int seconds) {
        int data = seconds * 8000 * 2;
        ByteBuffer wav = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
            .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(data);
        return wav.array();
    }
}
