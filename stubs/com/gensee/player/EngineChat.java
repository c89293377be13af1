/*
 * Stand-in for the native live engine's chat part (used by the NativePlayer stand-in).
 * Plays the room's scripted chat from the rooms file: messages other users send (public, or
 * private to this user), censor notices, and a room that mutes chat or mutes this user; it takes
 * or refuses what we send, as the room does.
 *
 * Rooms file, under "live": "chat": {
 *   "enable": false            -- the room mutes chat (default true),
 *   "mute": true               -- this user is muted (default false),
 *   "censorWords": ["word"]    -- a message of ours holding one is censored after it is taken,
 *   "items": [ {"userId", "name", "chatId", "role",   -- the sender (as a roster entry)
 *               "text", "rich" (default: the text in a SPAN), "id" (default "chat-<index>"),
 *               "private": true                       -- sent to this user only,
 *               "censor": "user"|"msg"                -- instead a censor notice for "id"
 *                                                        (a user id or a message id),
 *               "at": ms after the room is shown (default 0)} ] }
 */
package com.gensee.player;

import com.gensee.entity.ChatMsg;

import org.json.JSONArray;
import org.json.JSONObject;

class EngineChat {
    private final NativePlayer engine;

    EngineChat(NativePlayer engine) {
        this.engine = engine;
    }

    private JSONObject chat() {
        JSONObject live = engine.live;
        JSONObject chat = live == null ? null : live.optJSONObject("chat");
        return chat == null ? new JSONObject() : chat;
    }

    /** on the engine thread once the room is shown */
    void play(JSONObject live) {
        NativePlayer.OnNativeListener l = engine.listener;
        JSONObject chat = live.optJSONObject("chat");
        if (chat == null || l == null) {
            return;
        }
        if (!chat.optBoolean("enable", true)) {
            l.onChatEnable(false);
        }
        if (chat.optBoolean("mute")) {
            l.onMute(true);
        }
        JSONArray items = chat.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            final JSONObject item = items.optJSONObject(i);
            final int index = i;
            if (item != null) {
                engine.later(item.optLong("at", 0), new Runnable() {
                    @Override
                    public void run() {
                        deliver(item, index);
                    }
                });
            }
        }
    }

    private void deliver(JSONObject item, int index) {
        NativePlayer.OnNativeListener l = engine.listener;
        if (l == null) {
            return;
        }
        String id = item.optString("id", "chat-" + index);
        if (item.has("censor")) {
            l.onChatcensor(item.optString("censor"), id);
            return;
        }
        boolean toMe = item.optBoolean("private");
        String text = item.optString("text");
        ChatMsg msg = new ChatMsg(text, item.optString("rich", "<SPAN>" + text + "</SPAN>"), toMe ? 2 : 0, id);
        com.gensee.routine.UserInfo sender = engine.rosterUser(item, index);
        msg.setSender(sender.getName());
        msg.setSenderId(sender.getUserId());
        msg.setSenderRole(sender.getRole());
        msg.setChatId(sender.getChatId());
        if (toMe) {
            l.OnChatWithPersion(msg);
        } else {
            l.OnChatWithPublic(msg);
        }
    }

    /** answers chat(): taken only in a room whose chat is on and where we are not muted */
    boolean accepts(com.gensee.taskret.OnTaskRet ret, String sentId) {
        JSONObject chat = chat();
        boolean ok = engine.joined && chat.optBoolean("enable", true) && !chat.optBoolean("mute");
        engine.answer(ret, ok, ok ? "chat " + sentId : "chat " + sentId + ": refused");
        return ok;
    }

    /** a message we sent; the room censors it when it holds a censored word */
    void relay(String content, String sentId) {
        JSONArray words = chat().optJSONArray("censorWords");
        for (int i = 0; words != null && i < words.length(); i++) {
            String w = words.optString(i);
            NativePlayer.OnNativeListener l = engine.listener;
            if (w.length() > 0 && content.contains(w) && l != null) {
                l.onChatcensor("msg", sentId);
                return;
            }
        }
    }
}
