/*
 * Stand-in data for the site server and the live engine stand-ins: the rooms they serve.
 */
package com.gensee.stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Rooms: the rooms file that the site server stand-in and the live engine stand-in
 * both read. A JSON array of rooms; each room has its number, webcastId, subject, serviceType
 * ("webcast" or "training"), password, accounts and the live state the engine plays ("live").
 */
public final class Rooms {
    private static JSONArray rooms = new JSONArray();

    private Rooms() {
    }

    public static synchronized void load(File file) throws IOException, JSONException {
        rooms = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    public static synchronized JSONObject byNumber(String number) {
        return find("number", number);
    }

    public static synchronized JSONObject byWebcastId(String webcastId) {
        return find("webcastId", webcastId);
    }

    private static JSONObject find(String key, String value) {
        for (int i = 0; i < rooms.length(); i++) {
            JSONObject room = rooms.optJSONObject(i);
            if (room != null && value != null && value.equals(room.optString(key))) {
                return room;
            }
        }
        return null;
    }
}
