/*
 * The chat list adapter does not learn the user's own id itself: getSelfId asks the listener set
 * through setOnChatAdapterListener. The listener must therefore be set before any row is drawn.
 */
package com.gensee.adapter;

import com.gensee.entity.chat.AbsChatMessage;

/**
 * 聊天列表适配器基类：子类画出每条消息，getSelfId 用来区分自己发的消息
 */
public abstract class AbsChatAdapter extends AbstractAdapter<AbsChatMessage> {
    protected OnChatAdapterListener onChatAdapterListener;

    public void setOnChatAdapterListener(OnChatAdapterListener l) {
        onChatAdapterListener = l;
    }

    /**
     * 自己的用户id，未知时为 -1
     */
    protected long getSelfId() {
        // Asked again on every call, so a change in the listener's answer shows up on the next
        // redraw.
        return onChatAdapterListener.getSelfId();
    }

    public interface OnChatAdapterListener {
        long getSelfId();
    }
}
