/*
 * One vote question with its type string and its options. The type selects two behaviours.
 * TYPE_TEXT questions count as answered from m_strAnswer, and every other type counts as answered
 * when any option is chosen. TYPE_SINGLE keeps at most one chosen option when choose is used. A
 * type other than these two, including null, acts as multiple choice, because the checks call
 * equals on the constants.
 */
package com.gensee.vote;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 投票题目：单选、多选或问答
 */
public class VotePlayerQuestion implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String TYPE_SINGLE = "single";
    public static final String TYPE_TEXT = "text";

    private String m_strId;

    private String m_strType;

    private String m_strText;

    /* 问答题的回答 */
    private String m_strAnswer;

    /**
     * A live list returned by getM_answers; callers add the options.
     */
    private List<VotePlayerAnswer> m_answers = new ArrayList<VotePlayerAnswer>();

    public VotePlayerQuestion(String id, String type, String text) {
        this.m_strId = id;
        this.m_strType = type;
        this.m_strText = text;
    }

    /**
     * 问答题有非空回答，选择题至少选中一项，即为已作答
     */
    public boolean isAnswered() {
        if (TYPE_TEXT.equals(m_strType)) {
            // An empty string counts as unanswered, but whitespace such as "  " has length 2 and
            // counts as answered.
            return m_strAnswer != null && m_strAnswer.length() > 0;
        }
        for (VotePlayerAnswer answer : m_answers) {
            if (answer.isM_bChoose()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 选择某一项；单选题只保留这一项
     */
    public void choose(VotePlayerAnswer answer, boolean choose) {
        // Only choosing clears the others; choose(a, false) on a single-choice question clears
        // just a. Example: with A chosen, choose(B, true) clears A and then sets B. The answer
        // passed in is not checked against m_answers.
        if (choose && TYPE_SINGLE.equals(m_strType)) {
            for (VotePlayerAnswer a : m_answers) {
                a.setM_bChoose(false);
            }
        }
        answer.setM_bChoose(choose);
    }

    public String getM_strId() {
        return m_strId;
    }

    public String getM_strType() {
        return m_strType;
    }

    public String getM_strText() {
        return m_strText;
    }

    public String getM_strAnswer() {
        return m_strAnswer;
    }

    public void setM_strAnswer(String answer) {
        this.m_strAnswer = answer;
    }

    public List<VotePlayerAnswer> getM_answers() {
        return m_answers;
    }

    @Override
    public String toString() {
        return "VotePlayerQuestion [id=" + m_strId + ", type=" + m_strType + ", text=" + m_strText
                + ", answer=" + m_strAnswer + ", answers=" + m_answers + "]";
    }
}
