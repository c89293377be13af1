/*
 * A vote view on top of GSVoteView that takes its layout, view ids and strings from the example's
 * resources. It overrides only resource getters, so the voting behavior is the base view's own.
 */
package com.gensee.example;

import android.content.Context;

import com.gensee.gtv.R;
import com.gensee.view.GSVoteView;

/**
 * The example's vote view: GSVoteView over the example's own layout and strings.
 */
public class ExampleVoteView extends GSVoteView {

    public ExampleVoteView(Context context) {
        // Passes no attribute set and style 0; ExampleActivity creates it in code.
        super(context, null, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.example_vote_view;
    }

    @Override
    protected int getVoteSubjectTvId() {
        return R.id.example_vote_subject;
    }

    @Override
    protected int getVoteTipTvId() {
        return R.id.example_vote_tip;
    }

    @Override
    protected int getVoteQuestionLyId() {
        // The container view for the vote's questions.
        return R.id.example_vote_questions;
    }

    @Override
    protected int getVoteSubmitBtnId() {
        return R.id.example_vote_submit;
    }

    @Override
    protected int getVoteEmptyStrId() {
        return R.string.example_vote_empty;
    }

    /**
     * One string each for required questions, optional questions and a required question left
     * unanswered.
     */
    @Override
    protected int getVoteForceTipStrId() {
        return R.string.example_vote_force_tip;
    }

    @Override
    protected int getVoteOptionalTipStrId() {
        return R.string.example_vote_optional_tip;
    }

    @Override
    protected int getVoteForceAnswerStrId() {
        return R.string.example_vote_force_answer;
    }

    @Override
    protected int getVoteNoAnswerStrId() {
        return R.string.example_vote_no_answer;
    }

    @Override
    protected int getVoteSubmittedStrId() {
        return R.string.example_vote_submitted;
    }

    @Override
    protected int getVoteResultStrId() {
        return R.string.example_vote_result;
    }
}
