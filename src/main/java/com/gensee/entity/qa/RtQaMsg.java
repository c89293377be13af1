/*
 * Holds one question or one answer of the Q&A list as a plain bean set through setters. The
 * question fields (id, text, asker and its time) and the answer fields (id, text, answerer and its
 * time) sit side by side, with a general timestamp and a read flag.
 */
package com.gensee.entity.qa;

/**
 * 问答数据（一条问题或一条回答）
 */
public class RtQaMsg {
    private String questId;
    private String question;
    private String questOwnerName;
    private long questOwnerId;
    /**
     * Spelled questTimgstamp in the field and in both accessors, so a rename must change all
     * three.
     */
    private long questTimgstamp;
    private String answerId;
    /**
     * answer starts as "" rather than null, so getAnswer returns empty text until setAnswer runs;
     * setAnswer(null) still stores null.
     */
    private String answer = "";
    /**
     * The answerer is stored only by name, while the asker has both a name and a numeric id.
     */
    private String answerOwner;
    private long answerTimestamp;
    private long timestamp;
    private int readFlag;

    public String getQuestId() {
        return questId;
    }

    public void setQuestId(String questId) {
        this.questId = questId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getQuestOwnerName() {
        return questOwnerName;
    }

    public void setQuestOwnerName(String questOwnerName) {
        this.questOwnerName = questOwnerName;
    }

    public long getQuestOwnerId() {
        return questOwnerId;
    }

    public void setQuestOwnerId(long questOwnerId) {
        this.questOwnerId = questOwnerId;
    }

    public long getQuestTimgstamp() {
        return questTimgstamp;
    }

    public void setQuestTimgstamp(long questTimgstamp) {
        this.questTimgstamp = questTimgstamp;
    }

    public String getAnswerId() {
        return answerId;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getAnswerOwner() {
        return answerOwner;
    }

    public void setAnswerOwner(String answerOwner) {
        this.answerOwner = answerOwner;
    }

    public long getAnswerTimestamp() {
        return answerTimestamp;
    }

    public void setAnswerTimestamp(long answerTimestamp) {
        this.answerTimestamp = answerTimestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getReadFlag() {
        return readFlag;
    }

    public void setReadFlag(int readFlag) {
        this.readFlag = readFlag;
    }
}
