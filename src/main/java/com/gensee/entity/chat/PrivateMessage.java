/*
 * An entry in the chat list sent to one user; it adds the receiver's id and name to the fields of
 * AbsChatMessage.
 */
package com.gensee.entity.chat;

/**
 * 私聊消息
 */
public class PrivateMessage extends AbsChatMessage {
    private long receiveUserId;
    private String receiveName;

    public long getReceiveUserId() {
        return receiveUserId;
    }

    public void setReceiveUserId(long receiveUserId) {
        this.receiveUserId = receiveUserId;
    }

    public String getReceiveName() {
        return receiveName;
    }

    public void setReceiveName(String receiveName) {
        this.receiveName = receiveName;
    }
}
