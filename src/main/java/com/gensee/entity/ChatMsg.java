/*
 * Holds one chat message to be sent: content, rich text, type and id are fixed when it is built,
 * and sender details and the receiver's chat id are set afterwards. isPubValid and isPriValid tell
 * whether it has enough to go out as a public or a private message.
 */
package com.gensee.entity;

import com.gensee.utils.StringUtil;

import java.io.Serializable;

/**
 * 聊天消息：type 0 公聊，2 私聊；私聊的 chatId 是接收人的聊天id
 */
public class ChatMsg implements Serializable {
    private String content;
    private String richText;
    private int type;
    private String id;
    private String sender;
    private long senderId;
    private int senderRole;
    private int chatId;

    /**
     * Only these four fields are set here; the sender fields and chatId keep their defaults (null
     * and 0) until their setters run, so a message built without setChatId fails isPriValid.
     */
    public ChatMsg(String content, String richText, int type, String id) {
        this.content = content;
        this.richText = richText;
        this.type = type;
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public String getRichText() {
        return richText;
    }

    public String getId() {
        return id;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public long getSenderId() {
        return senderId;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    public int getSenderRole() {
        return senderRole;
    }

    public void setSenderRole(int senderRole) {
        this.senderRole = senderRole;
    }

    public int getChatId() {
        return chatId;
    }

    public void setChatId(int chatId) {
        this.chatId = chatId;
    }

    /**
     * 公聊消息需要内容
     */
    public boolean isPubValid() {
        return !StringUtil.isEmpty(content);
    }

    /**
     * 私聊消息还需要接收人的聊天id（0 表示公聊）
     */
    public boolean isPriValid() {
        // Builds on isPubValid, so content that StringUtil.isEmpty rejects makes both checks
        // false, whatever chatId holds.
        return isPubValid() && chatId != 0;
    }

    @Override
    public String toString() {
        return "ChatMsg [content=" + content + ", type=" + type + ", id=" + id + ", sender=" + sender
                + ", senderId=" + senderId + ", chatId=" + chatId + "]";
    }
}
