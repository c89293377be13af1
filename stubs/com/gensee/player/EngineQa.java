/*
 * Stand-in for the native live engine's Q&A part (used by the NativePlayer stand-in).
 * Plays the room's scripted questions, answers and cancels from the rooms file, and relays a
 * question we asked back to us as the room does.
 *
 * Rooms file, under "live": "qa": {
 *   "enable": false            -- the room does not take questions (default true),
 *   "items": [ {"questionId", "question", "questionOwner", "ownerId",
 *               "answerId", "answer", "answerOwner",      -- an answer to questionId
 *               "cancel": true,                           -- the room cancels questionId
 *               "at": ms after the room is shown (default 0),
 *               "onAsk": true                             -- played "at" ms after each question we ask instead} ] }
 */
package com.gensee.player;

import org.json.JSONArray;
import org.json.JSONObject;

class EngineQa {
    private final NativePlayer engine;

    EngineQa(NativePlayer engine) {
        this.engine = engine;
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /** on the engine thread once the room is shown */
    void play(JSONObject live) {
        JSONObject qa = live.optJSONObject("qa");
        NativePlayer.OnNativeListener l = engine.listener;
        if (qa == null || l == null) {
            return;
        }
        l.onQaEnable(qa.optBoolean("enable", true));
        schedule(qa, false);
    }

    private void schedule(JSONObject qa, boolean onAsk) {
        JSONArray items = qa.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            final JSONObject item = items.optJSONObject(i);
            if (item == null || item.optBoolean("onAsk") != onAsk) {
                continue;
            }
            engine.later(item.optLong("at", 0), new Runnable() {
                @Override
                public void run() {
                    deliver(item);
                }
            });
        }
    }

    private void deliver(JSONObject item) {
        NativePlayer.OnNativeListener l = engine.listener;
        if (l == null) {
            return;
        }
        String answer = item.optString("answer");
        l.onQa(item.optString("questionId"), item.optString("question"), item.optString("questionOwner"),
                item.optString("answerId"), answer, item.optString("answerOwner"),
                now(), answer.length() > 0 ? now() : 0, item.optLong("ownerId"), item.optBoolean("cancel"));
    }

    /** a question we asked comes back from the room as ours, unanswered; a room without Q&A drops it */
    void relay(String questionId, String question) {
        NativePlayer.OnNativeListener l = engine.listener;
        JSONObject qa = engine.live == null ? null : engine.live.optJSONObject("qa");
        if (l == null || (qa != null && !qa.optBoolean("enable", true))) {
            return;
        }
        l.onQa(questionId, question, engine.nickName, "", "", "", now(), 0, engine.userId, false);
        if (qa != null) {
            schedule(qa, true);
        }
    }
}
