/*
 * Shows a published vote in a layout supplied by a subclass, writes answers straight into the
 * vote's own question objects as the user types or checks, submits them, and later shows the
 * published result read-only. Vote callbacks are posted to the UI thread, where showVote rebuilds
 * the question list. submit tells a rejection from success by whether onVoteSubmitRet changed
 * nSubmitRet during the voteSubmit call. Until setModuleHandle has been called, submit only logs.
 */
package com.gensee.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.gensee.player.IPlayerModule;
import com.gensee.player.IPlayerVote;
import com.gensee.utils.GenseeLog;
import com.gensee.vote.OnVoteListener;
import com.gensee.vote.VotePlayerAnswer;
import com.gensee.vote.VotePlayerGroup;
import com.gensee.vote.VotePlayerQuestion;

/**
 * 投票控件：显示发布的投票，作答并提交，显示发布的投票结果
 */
public abstract class GSVoteView extends GsAbsView implements OnVoteListener {
    private static final String TAG = "GSVoteView";

    private IPlayerVote mVoteHandle;

    /**
     * initView sets these from inside the GsAbsView constructor, so they carry no initializer: one
     * would run after that constructor and overwrite what initView stored.
     */
    private TextView tvSubject, tvTip;
    private LinearLayout lyQuestions;
    private Button btnSubmit;

    /* 当前显示的投票 */
    private VotePlayerGroup mVoteGroup;

    /* 最近一次提交被拒绝的原因，0表示未被拒绝 */
    private int nSubmitRet;

    public GSVoteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setModuleHandle(IPlayerModule voteHandle) {
        // The module handle must implement IPlayerVote, otherwise this cast throws.
        mVoteHandle = (IPlayerVote) voteHandle;
    }

    @Override
    protected void initView(View view) {
        tvSubject = (TextView) view.findViewById(getVoteSubjectTvId());
        tvTip = (TextView) view.findViewById(getVoteTipTvId());
        lyQuestions = (LinearLayout) view.findViewById(getVoteQuestionLyId());
        btnSubmit = (Button) view.findViewById(getVoteSubmitBtnId());
        btnSubmit.setOnClickListener(this);
        // Nothing can be submitted before a vote arrives; showVote enables the button for an
        // answerable vote.
        btnSubmit.setEnabled(false);
        tvTip.setText(getVoteEmptyStrId());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == getVoteSubmitBtnId()) {
            submit();
        }
    }

    /**
     * 提交当前投票；被拒绝时onVoteSubmitRet在voteSubmit中即被回调，否则显示已提交
     */
    private void submit() {
        if (mVoteHandle == null || mVoteGroup == null) {
            GenseeLog.d(TAG, "submit no vote");
            return;
        }
        // This reset must come before the call. Otherwise a code left from an earlier rejection
        // would stop a later accepted submission from locking the answers and showing the
        // submitted tip.
        nSubmitRet = 0;
        mVoteHandle.voteSubmit(mVoteGroup);
        if (nSubmitRet == 0) {
            setAnswerEnabled(false);
            tvTip.setText(getVoteSubmittedStrId());
        }
    }

    @Override
    public void onVotePublish(final VotePlayerGroup voteGroup) {
        // post queues the rebuild for the UI thread, so the views are only touched there,
        // whichever thread delivers the callback.
        post(new Runnable() {

            @Override
            public void run() {
                showVote(voteGroup, false);
            }
        });
    }

    @Override
    public void onVotePublishResult(final VotePlayerGroup voteGroup) {
        post(new Runnable() {

            @Override
            public void run() {
                showVote(voteGroup, true);
            }
        });
    }

    @Override
    public void onVoteSubmitRet(final int retCode) {
        // This is written on the calling thread before posting, so submit's check right after
        // voteSubmit already sees it. Any code other than 1, not only 2, picks the no-answer text.
        nSubmitRet = retCode;
        post(new Runnable() {

            @Override
            public void run() {
                // 1: a forced vote has an unanswered question; 2: an optional vote has no answer.
                int resId = retCode == 1 ? getVoteForceAnswerStrId() : getVoteNoAnswerStrId();
                tvTip.setText(resId);
                Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 显示投票（作答）或投票结果（只读，每项后附选择人数）
     */
    private void showVote(VotePlayerGroup voteGroup, boolean bResult) {
        if (voteGroup == null) {
            return;
        }
        // A result clears the current vote, so submit returns early until the next answerable vote
        // is published.
        mVoteGroup = bResult ? null : voteGroup;
        tvSubject.setText(voteGroup.getM_strText());
        tvTip.setText(bResult ? getVoteResultStrId()
                : (voteGroup.isM_bForce() ? getVoteForceTipStrId() : getVoteOptionalTipStrId()));
        // Old rows are dropped, so each publish or result replaces the whole list rather than
        // appending to it.
        lyQuestions.removeAllViews();
        Context context = getContext();
        for (final VotePlayerQuestion question : voteGroup.getM_questions()) {
            TextView tvQuestion = new TextView(context);
            tvQuestion.setText(question.getM_strText());
            lyQuestions.addView(tvQuestion);
            if (bResult) {
                for (VotePlayerAnswer answer : question.getM_answers()) {
                    TextView tvAnswer = new TextView(context);
                    // For example, an answer "Yes" chosen 12 times shows as "Yes  12".
                    tvAnswer.setText(answer.getM_strText() + "  " + answer.getM_nTotal());
                    lyQuestions.addView(tvAnswer);
                }
            } else if (VotePlayerQuestion.TYPE_TEXT.equals(question.getM_strType())) {
                EditText etAnswer = new EditText(context);
                // The stored answer is set before the watcher is added, so filling the box does
                // not write it back; every later edit is copied into the question, and submit
                // sends that.
                etAnswer.setText(question.getM_strAnswer());
                etAnswer.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        question.setM_strAnswer(s.toString());
                    }
                });
                lyQuestions.addView(etAnswer);
            } else {
                boolean single = VotePlayerQuestion.TYPE_SINGLE.equals(question.getM_strType());
                // RadioGroup is a LinearLayout, so one variable holds either kind and setEnabled
                // still reaches the buttons. Every type other than TYPE_TEXT and TYPE_SINGLE gets
                // check boxes, which allow several choices.
                LinearLayout lyAnswers = single ? new RadioGroup(context) : new LinearLayout(context);
                lyAnswers.setOrientation(LinearLayout.VERTICAL);
                for (final VotePlayerAnswer answer : question.getM_answers()) {
                    CompoundButton btnAnswer = single ? new RadioButton(context) : new CheckBox(context);
                    btnAnswer.setText(answer.getM_strText());
                    lyAnswers.addView(btnAnswer);
                    // The stored choice is applied before the listener is attached, so restoring
                    // it does not call question.choose.
                    btnAnswer.setChecked(answer.isM_bChoose());
                    btnAnswer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Inside a RadioGroup, checking one button unchecks the previous one,
                            // which reports false here, so choose sees both changes.
                            question.choose(answer, isChecked);
                        }
                    });
                }
                lyQuestions.addView(lyAnswers);
            }
        }
        // a result is only read: the lines stay enabled, the submit button is off
        setAnswerEnabled(true);
        btnSubmit.setEnabled(!bResult);
    }

    /**
     * submit passes false to freeze answers and button; showVote passes true, so a new vote is
     * editable even after an earlier submit.
     */
    private void setAnswerEnabled(boolean enabled) {
        btnSubmit.setEnabled(enabled);
        setEnabled(lyQuestions, enabled);
    }

    /**
     * The method recurses only into LinearLayout children, which covers the question list, each
     * RadioGroup and each answer layout; text views, edit boxes and buttons are leaves.
     */
    private void setEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof LinearLayout) {
            LinearLayout ly = (LinearLayout) view;
            for (int i = 0; i < ly.getChildCount(); i++) {
                setEnabled(ly.getChildAt(i), enabled);
            }
        }
    }

    /**
     * These four ids must name views in the subclass layout of the types initView casts them to:
     * TextView, TextView, LinearLayout and Button.
     */
    protected abstract int getVoteSubjectTvId();

    protected abstract int getVoteTipTvId();

    protected abstract int getVoteQuestionLyId();

    protected abstract int getVoteSubmitBtnId();

    /**
     * The remaining ids are string resources, passed to setText and Toast.makeText.
     */
    protected abstract int getVoteEmptyStrId();

    protected abstract int getVoteForceTipStrId();

    protected abstract int getVoteOptionalTipStrId();

    protected abstract int getVoteForceAnswerStrId();

    protected abstract int getVoteNoAnswerStrId();

    protected abstract int getVoteSubmittedStrId();

    protected abstract int getVoteResultStrId();
}
