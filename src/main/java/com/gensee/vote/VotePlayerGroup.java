/*
 * Holds one published vote: id, title, force flag, the identifiers siteId and confId, and its
 * questions. haveAllAnswer and haveAnswer apply VotePlayerQuestion.isAnswered across the
 * questions, matching the two conditions that OnVoteListener's submit codes describe: every
 * question answered for a forced vote, at least one otherwise.
 */
package com.gensee.vote;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一次投票（问卷）：标题、是否强制作答、题目列表
 */
public class VotePlayerGroup implements Serializable {
    private static final long serialVersionUID = 1L;

    private String m_strId;

    private String m_strText;

    /* 强制投票：每题都须作答 */
    private boolean m_bForce;

    private String siteId;

    private String confId;

    /**
     * The live list is returned by getM_questions and is filled by callers; the group never copies
     * it.
     */
    private List<VotePlayerQuestion> m_questions = new ArrayList<VotePlayerQuestion>();

    public VotePlayerGroup(String id, String text, boolean force) {
        this.m_strId = id;
        this.m_strText = text;
        this.m_bForce = force;
    }

    /**
     * 是否每一题都已作答
     */
    public boolean haveAllAnswer() {
        // With no questions this returns true while haveAnswer returns false, so an empty group
        // counts as fully answered yet not answered at all.
        for (VotePlayerQuestion question : m_questions) {
            if (!question.isAnswered()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 是否至少一题已作答
     */
    public boolean haveAnswer() {
        for (VotePlayerQuestion question : m_questions) {
            if (question.isAnswered()) {
                return true;
            }
        }
        return false;
    }

    public String getM_strId() {
        return m_strId;
    }

    public String getM_strText() {
        return m_strText;
    }

    public boolean isM_bForce() {
        return m_bForce;
    }

    public List<VotePlayerQuestion> getM_questions() {
        return m_questions;
    }

    /**
     * siteId has no getter; only toString reads it.
     */
    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getConfId() {
        return confId;
    }

    public void setConfId(String confId) {
        this.confId = confId;
    }

    @Override
    public String toString() {
        return "VotePlayerGroup [id=" + m_strId + ", text=" + m_strText + ", force=" + m_bForce
                + ", siteId=" + siteId + ", confId=" + confId + ", questions=" + m_questions + "]";
    }
}
