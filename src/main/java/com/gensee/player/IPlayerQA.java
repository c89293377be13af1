/*
 * Q&A module handle: submits a question under an id the caller chooses.
 */
package com.gensee.player;

public interface IPlayerQA extends IPlayerModule {
    boolean question(String clientQuestionId, String question);
}
