/*
 * Stand-in for the live site's web server (the "domain" a user types). A small HTTP server on
 * 127.0.0.1 that answers what AbsRoomSite posts, computed from the rooms file (Rooms) and the
 * request:
 *   /{webcast|training}/site/accessInfo          number   -> the room and what it asks of a user
 *   /{webcast|training}/site/loginInfo[Enhanced] login, password, watchword, webcastId (or the
 *                                                number with entryByCode=true), nickName, role
 * Result codes: 1 ok; 0 no such room on this site type; 3 room disabled; 4 wrong or missing
 * room password; 5 refused (unknown account, wrong password, or a role the account/room does
 * not grant); 10 room full.
 * A room asks for an account ("login" 1) when it has accounts with the attendee role; host (3)
 * and panelist (4) logins always need an account of that role; attendees need the room password
 * when the room has one. Optional room keys besides Rooms': disabled, full, ipad (bool; absent
 * = no "ipad" field), startTime, siteId, aliPaySupport, wxPaySupport, idcs [{code,name,ip}].
 * It also keeps what is sent to /upload (the log upload) and serves the pay order (/pay).
 */
package com.gensee.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class SiteServer {

    /** One request received on /upload. */
    public static final class Upload {
        public final String path;
        public final String query;
        public final byte[] body;

        Upload(String path, String query, byte[] body) {
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }

    private final HttpServer http;
    private final List<Upload> uploads = new ArrayList<>();
    private final AtomicLong nextGuestId = new AtomicLong(1000000001L);

    private SiteServer(HttpServer http) {
        this.http = http;
    }

    /** Loads the rooms file and starts on a port the OS chooses. */
    public static SiteServer start(File roomsFile) throws IOException, JSONException {
        Rooms.load(roomsFile);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        SiteServer server = new SiteServer(http);
        http.createContext("/webcast/site/", server.new SiteHandler("webcast"));
        http.createContext("/training/site/", server.new SiteHandler("training"));
        http.createContext("/upload", server.new UploadHandler());
        http.createContext("/pay", new PayOrderHandler());
        http.start();
        return server;
    }

    /** What the user types as the domain: "127.0.0.1:PORT". */
    public String address() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Every request /upload received so far, oldest first. */
    public List<Upload> uploads() {
        synchronized (uploads) {
            return new ArrayList<>(uploads);
        }
    }

    private class UploadHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            byte[] body = readAll(ex.getRequestBody());
            synchronized (uploads) {
                uploads.add(new Upload(ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery(), body));
            }
            send(ex, "{\"result\":1}");
        }
    }

    private class SiteHandler implements HttpHandler {
        private final String type;

        SiteHandler(String type) {
            this.type = type;
        }

        @Override
        public void handle(HttpExchange ex) throws IOException {
            String path = ex.getRequestURI().getPath();
            Map<String, String> form = parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            try {
                JSONObject res;
                if (path.endsWith("/site/accessInfo")) {
                    res = accessInfo(form);
                } else if (path.endsWith("/site/loginInfo") || path.endsWith("/site/loginInfoEnhanced")) {
                    res = loginInfo(form, ex.getLocalAddress().getPort());
                } else {
                    send(ex, 404, "");
                    return;
                }
                send(ex, res.toString());
            } catch (JSONException e) {
                send(ex, 500, "");
            }
        }

        private JSONObject result(int result) throws JSONException {
            return new JSONObject().put("result", result);
        }

        private boolean onThisSite(JSONObject room) {
            return null != room && type.equals(room.optString("serviceType", "webcast"));
        }

        private JSONObject accessInfo(Map<String, String> form) throws JSONException {
            JSONObject room = Rooms.byNumber(form.get("number"));
            if (!onThisSite(room)) {
                return result(0);
            }
            if (room.optBoolean("disabled")) {
                return result(3);
            }
            JSONObject res = result(1);
            res.put("webcastId", room.optString("webcastId"));
            res.put("subject", room.optString("subject"));
            res.put("login", needsAccount(room) ? "1" : "0");
            res.put("watchword", room.optString("password").isEmpty() ? "0" : "1");
            res.put("webonly", room.optBoolean("webOnly") ? "1" : "0");
            res.put("startTime", room.optLong("startTime", 0));
            JSONObject live = room.optJSONObject("live");
            res.put("liveEnable", String.valueOf(null != live && live.optBoolean("living")));
            if (room.has("ipad")) {
                res.put("ipad", String.valueOf(room.optBoolean("ipad")));
            }
            return res;
        }

        private JSONObject loginInfo(Map<String, String> form, int port) throws JSONException {
            String id = value(form, "webcastId");
            JSONObject room = "true".equals(form.get("entryByCode")) ? Rooms.byNumber(id) : Rooms.byWebcastId(id);
            if (!onThisSite(room)) {
                return result(0);
            }
            if (room.optBoolean("disabled")) {
                return result(3);
            }
            String login = value(form, "login");
            String requested = roleName(value(form, "role"));
            JSONArray accounts = room.optJSONArray("accounts");
            JSONObject account = null;
            int accountIndex = -1;
            if (!login.isEmpty()) {
                for (int i = 0; null != accounts && i < accounts.length(); i++) {
                    JSONObject a = accounts.optJSONObject(i);
                    if (null != a && login.equals(a.optString("login"))) {
                        account = a;
                        accountIndex = i;
                    }
                }
                if (null == account || !account.optString("password").equals(value(form, "password"))) {
                    return result(5);
                }
            }
            String granted;
            if (null != account) {
                granted = account.optString("role", "attendee");
                if (null != requested && !requested.equals(granted)) {
                    return result(5);
                }
            } else {
                if ((null != requested && !"attendee".equals(requested)) || needsAccount(room)) {
                    return result(5);
                }
                granted = "attendee";
            }
            if ("attendee".equals(granted) && !room.optString("password").equals(value(form, "watchword"))) {
                return result(4);
            }
            if (room.optBoolean("full")) {
                return result(10);
            }
            boolean training = "training".equals(type);
            int role = "host".equals(granted) ? 3 : "panelist".equals(granted) ? 4 : training ? 7 : 8;
            String nick = value(form, "nickName");
            String self = "http://127.0.0.1:" + port;

            JSONObject res = result(1);
            res.put("siteId", room.optLong("siteId", 1));
            res.put("userId", null != account ? 1000L + accountIndex + 1 : nextGuestId.getAndIncrement());
            res.put("webcastId", room.optString("webcastId"));
            res.put("webcastSubject", room.optString("subject"));
            res.put("servicetype", training ? "1" : "0");
            res.put("nickName", nick.isEmpty() ? login : nick);
            res.put("ablServer", self);
            res.put("httpMode", false);
            res.put("role", role);
            JSONArray idcs = room.optJSONArray("idcs");
            res.put("array", null == idcs ? new JSONArray() : idcs);
            if (null != idcs && idcs.length() > 0) {
                res.put("mainIDC", idcs.get(0));
                res.put("mainIdcCode", idcs.getJSONObject(0).optString("code"));
            }
            res.put("payNotifyUrl", self + "/pay");
            res.put("aliPaySupport", room.optBoolean("aliPaySupport"));
            res.put("wxPaySupport", room.optBoolean("wxPaySupport"));
            res.put("uploadCtrlServerUrl", self + "/upload");
            return res;
        }
    }

    /** Attendees need an account when the room has accounts with the attendee role. */
    private static boolean needsAccount(JSONObject room) {
        JSONArray accounts = room.optJSONArray("accounts");
        for (int i = 0; null != accounts && i < accounts.length(); i++) {
            JSONObject a = accounts.optJSONObject(i);
            if (null != a && "attendee".equals(a.optString("role", "attendee"))) {
                return true;
            }
        }
        return false;
    }

    /** The role a login asks for: 3 host, 4 panelist, 7/8 attendee; null when it asks for none. */
    private static String roleName(String role) {
        switch (role) {
            case "3":
                return "host";
            case "4":
                return "panelist";
            case "7":
            case "8":
                return "attendee";
            default:
                return null;
        }
    }

    private static String value(Map<String, String> form, String key) {
        String v = form.get(key);
        return null == v ? "" : v;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String v = pair.substring(eq + 1);
                try {
                    v = URLDecoder.decode(v, "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    // a value that is not valid form encoding is kept as it is
                }
                map.put(pair.substring(0, eq), v);
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, String body) throws IOException {
        send(ex, 200, body);
    }

    static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
