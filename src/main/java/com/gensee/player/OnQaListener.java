/*
 * Receives Q&A events, each question with its answer and cancel flag, and the personal and
 * room-wide question mutes.
 */
package com.gensee.player;

public interface OnQaListener {
    void onQa(String questionId, String question, String questionOwner, String answerId, String answer,
              String answerOwner, int questionTime, int answerTime, long qaOwnerId, boolean bCancel);

    void onQaMute(boolean isMute); // 禁止提问

    void onRoomMute(boolean isMute); // 全体禁止提问
}
