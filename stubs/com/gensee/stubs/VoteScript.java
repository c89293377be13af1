/*
 * Stand-in for the live engine's vote module: publishes the votes a room's live state scripts
 * ("votes" under "live" in the rooms file), takes the answers voteSubmit sends, counts them and,
 * when the script says the host publishes results, publishes the counted result.
 */
package com.gensee.stubs;

import com.gensee.player.NativePlayer;
import com.gensee.vote.VotePlayerAnswer;
import com.gensee.vote.VotePlayerGroup;
import com.gensee.vote.VotePlayerQuestion;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Script keys, per vote: id, subject, force (bool), publishResult (bool), questions:
 * [{id, type: "single"|"multi"|"text", text, answers: [{id, text}]}].
 */
public final class VoteScript {
    /* answer counts by "confId/voteId/questionId/answerId" */
    private static final Map<String, Integer> TALLY = new HashMap<>();

    private VoteScript() {
    }

    /** Publishes every vote under the live state's "votes". */
    public static void publish(String confId, JSONObject live, NativePlayer.OnNativeListener l) {
        JSONArray votes = live.optJSONArray("votes");
        for (int i = 0; votes != null && l != null && i < votes.length(); i++) {
            l.onVotePublish(build(confId, votes.optJSONObject(i)));
        }
    }

    /** Takes a submitted vote of the room named by its conference id and counts its answers. */
    public static void submit(VotePlayerGroup group, NativePlayer.OnNativeListener l) {
        JSONObject script = find(group.getConfId(), group.getM_strId());
        if (script == null) {
            return;
        }
        synchronized (TALLY) {
            for (VotePlayerQuestion q : group.getM_questions()) {
                for (VotePlayerAnswer a : q.getM_answers()) {
                    if (a.isM_bChoose()) {
                        String key = key(group.getConfId(), group.getM_strId(), q.getM_strId(), a.getM_strId());
                        Integer n = TALLY.get(key);
                        TALLY.put(key, n == null ? 1 : n + 1);
                    }
                }
            }
        }
        if (script.optBoolean("publishResult") && l != null) {
            l.onVotePublishResult(build(group.getConfId(), script));
        }
    }

    private static JSONObject find(String confId, String voteId) {
        JSONObject room = Rooms.byWebcastId(confId);
        JSONObject live = room == null ? null : room.optJSONObject("live");
        JSONArray votes = live == null ? null : live.optJSONArray("votes");
        for (int i = 0; votes != null && i < votes.length(); i++) {
            JSONObject vote = votes.optJSONObject(i);
            if (vote != null && vote.optString("id").equals(voteId)) {
                return vote;
            }
        }
        return null;
    }

    /** The vote as published, each answer carrying its count so far. */
    private static VotePlayerGroup build(String confId, JSONObject vote) {
        String voteId = vote.optString("id");
        VotePlayerGroup group = new VotePlayerGroup(voteId, vote.optString("subject"), vote.optBoolean("force"));
        group.setConfId(confId);
        JSONArray questions = vote.optJSONArray("questions");
        for (int i = 0; questions != null && i < questions.length(); i++) {
            JSONObject q = questions.optJSONObject(i);
            VotePlayerQuestion question = new VotePlayerQuestion(q.optString("id"),
                    q.optString("type", VotePlayerQuestion.TYPE_SINGLE), q.optString("text"));
            JSONArray answers = q.optJSONArray("answers");
            for (int j = 0; answers != null && j < answers.length(); j++) {
                JSONObject a = answers.optJSONObject(j);
                VotePlayerAnswer answer = new VotePlayerAnswer(a.optString("id"), a.optString("text"));
                synchronized (TALLY) {
                    Integer n = TALLY.get(key(confId, voteId, question.getM_strId(), answer.getM_strId()));
                    answer.setM_nTotal(n == null ? 0 : n);
                }
                question.getM_answers().add(answer);
            }
            group.getM_questions().add(question);
        }
        return group;
    }

    private static String key(String confId, String voteId, String questionId, String answerId) {
        return confId + "/" + voteId + "/" + questionId + "/" + answerId;
    }
}
