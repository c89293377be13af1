/*
 * One option of a vote question. Its id and text are fixed at construction. A choice flag is set
 * through VotePlayerQuestion.choose or directly, and a count holds the voters from a published
 * result.
 */
package com.gensee.vote;

import java.io.Serializable;

/**
 * 投票选项
 */
public class VotePlayerAnswer implements Serializable {
    private static final long serialVersionUID = 1L;

    private String m_strId;

    private String m_strText;

    /* 是否选中 */
    private boolean m_bChoose;

    /* 选择此项的人数（投票结果） */
    private int m_nTotal;

    public VotePlayerAnswer(String id, String text) {
        this.m_strId = id;
        this.m_strText = text;
    }

    public String getM_strId() {
        return m_strId;
    }

    public String getM_strText() {
        return m_strText;
    }

    public boolean isM_bChoose() {
        return m_bChoose;
    }

    /**
     * Setting the flag directly skips the single-choice rule; VotePlayerQuestion.choose clears the
     * other options first.
     */
    public void setM_bChoose(boolean choose) {
        this.m_bChoose = choose;
    }

    public int getM_nTotal() {
        return m_nTotal;
    }

    public void setM_nTotal(int total) {
        this.m_nTotal = total;
    }

    @Override
    public String toString() {
        return "VotePlayerAnswer [id=" + m_strId + ", text=" + m_strText + ", choose=" + m_bChoose
                + ", total=" + m_nTotal + "]";
    }
}
