/*
 * Holds one tip or red-packet broadcast as a plain bean, filled field by field through setters,
 * with msgType telling which of the two it is. time, userId, duration and receiver have setters
 * only, so once set they appear only in toString.
 */
package com.gensee.entity;

import java.io.Serializable;

/**
 * 打赏（tip）或红包（hongbao）广播消息
 */
public class RewardResult implements Serializable {
    private static final long serialVersionUID = 1L;

    /* "tip" 或 "hongbao" */
    private String msgType;

    private long amount;

    private String id;

    /**
     * receiverId and userId are longs, like the numeric user ids in LoginResEntity and ChatMsg.
     */
    private long receiverId;

    private long time;

    private long total;

    private long userId;

    /**
     * A raw byte, not an enum; whatever value is set is returned unchanged.
     */
    private byte hongbaoType;

    private String step;

    private int duration;

    /* 发送者名称 */
    private String name;

    /* 接收者名称 */
    private String receiver;

    private String comment;

    /**
     * Compare it with equals against "tip" or "hongbao". setMsgType does not check its argument,
     * so any other string or null may come back.
     */
    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(long receiverId) {
        this.receiverId = receiverId;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public byte getHongbaoType() {
        return hongbaoType;
    }

    public void setHongbaoType(byte hongbaoType) {
        this.hongbaoType = hongbaoType;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    @Override
    public String toString() {
        // Prints every field, including those without getters, so it is the only way to read time,
        // userId, duration and receiver once they are set.
        return "RewardResult [msgType=" + msgType + ", amount=" + amount + ", id=" + id
                + ", receiverId=" + receiverId + ", time=" + time + ", total=" + total
                + ", userId=" + userId + ", hongbaoType=" + hongbaoType + ", step=" + step
                + ", duration=" + duration + ", name=" + name + ", receiver=" + receiver
                + ", comment=" + comment + "]";
    }
}
