package com.gensee.net;

import com.gensee.entity.LoginResEntity;
import com.gensee.entity.PingEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reading the site's JSON answers.
 */
public class AbsHandler {

    /**
     * Null for null text or for text that is not a JSON object, so callers must check before
     * reading keys.
     */
    public static JSONObject converToJson(String s) {
        if (null == s) {
            return null;
        }
        try {
            return new JSONObject(s);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * 0 when the key is absent or its value cannot be read as a number.
     */
    public static int getJsonInt(JSONObject json, String key) {
        return json.optInt(key, 0);
    }

    public static long getJsonLong(JSONObject json, String key) {
        return json.optLong(key, 0);
    }

    /** "" when the key is absent or null. */
    public static String getJsonString(JSONObject json, String key) {
        // isNull is checked first because optString would return a JSON null as the text "null".
        return json.isNull(key) ? "" : json.optString(key, "");
    }

    /** true for a JSON true or the text "true". */
    public static boolean getJsonBool(JSONObject json, String key) {
        // Any other value, such as 1 or "yes", gives false.
        Object v = json.opt(key);
        return Boolean.TRUE.equals(v) || (v instanceof String && "true".equalsIgnoreCase((String) v));
    }

    public static JSONArray getArray(JSONObject json, String key) {
        return json.optJSONArray(key);
    }

    public static JSONObject getJSONObj(JSONObject json, String key) {
        return json.optJSONObject(key);
    }

    private static PingEntity toPing(JSONObject o) {
        PingEntity ping = new PingEntity();
        ping.setCode(getJsonString(o, "code"));
        ping.setName(getJsonString(o, "name"));
        ping.setIp(getJsonString(o, "ip"));
        return ping;
    }

    /** The data centres of a login answer; empty, never null. */
    public static List<PingEntity> getPingArray(JSONArray arr) {
        List<PingEntity> list = new ArrayList<>();
        if (null != arr) {
            for (int i = 0; i < arr.length(); i++) {
                // Array entries that are not objects are skipped.
                JSONObject o = arr.optJSONObject(i);
                if (null != o) {
                    list.add(toPing(o));
                }
            }
        }
        return list;
    }

    /** The main data centre ({code, name, ip}) of a login answer, when it has one. */
    public static void parseMainIDC(LoginResEntity entity, JSONObject mainIdc) {
        if (null != entity && null != mainIdc) {
            entity.setMainIdc(toPing(mainIdc));
        }
    }

    /** A user id the caller chose (above 0) is kept; otherwise the site's id is used. */
    public static long verifyUserId(long local, long server) {
        // For example, local 0 and server 42 give 42, while local 7 gives 7.
        return local > 0 ? local : server;
    }
}
