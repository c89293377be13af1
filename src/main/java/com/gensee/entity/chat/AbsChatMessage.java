/*
 * Holds the fields shared by every entry in the chat list, each set through its own setter.
 * PublicMessage and SysMessage add nothing to it, and PrivateMessage adds the receiver. The class
 * is abstract, so an entry is always created as a subclass.
 */
package com.gensee.entity.chat;

/**
 * 聊天列表中的一条消息
 */
public abstract class AbsChatMessage {
    private String id;
    private String text;
    /**
     * rich is stored beside text, and neither is derived from the other here.
     */
    private String rich;
    private long time;
    private long sendUserId;
    private String sendUserName;
    private int senderRole;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getRich() {
        return rich;
    }

    public void setRich(String rich) {
        this.rich = rich;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getSendUserId() {
        return sendUserId;
    }

    public void setSendUserId(long sendUserId) {
        this.sendUserId = sendUserId;
    }

    public String getSendUserName() {
        return sendUserName;
    }

    public void setSendUserName(String sendUserName) {
        this.sendUserName = sendUserName;
    }

    public int getSenderRole() {
        return senderRole;
    }

    public void setSenderRole(int senderRole) {
        this.senderRole = senderRole;
    }
}
