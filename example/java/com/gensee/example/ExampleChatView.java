/*
 * A chat view on top of GSChatView that takes everything it needs from the example's resources.
 * The getters hand the base view the example's layout, view ids, strings and page-dot drawables.
 * The factory methods hand it the row adapter defined here and unmodified emoji-page and
 * chat-target popup adapters. The view is built from code only: the constructor passes no
 * attribute set.
 */
package com.gensee.example;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gensee.adapter.AbsChatAdapter;
import com.gensee.adapter.AbsGridViewAvatarAdapter;
import com.gensee.adapter.SelectAvatarInterface;
import com.gensee.chat.gif.SpanResource;
import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.entity.chat.PrivateMessage;
import com.gensee.entity.chat.SysMessage;
import com.gensee.gtv.R;
import com.gensee.routine.UserInfo;
import com.gensee.view.AbsChatToPopView;
import com.gensee.view.GSChatView;

import java.util.List;

/**
 * The example's chat view: GSChatView over the example's own layout, strings and rows.
 */
public class ExampleChatView extends GSChatView {

    public ExampleChatView(Context context) {
        // A null attribute set and style 0 mean the view takes no XML attributes; ExampleActivity
        // creates it with new.
        super(context, null, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.example_chat_view;
    }

    /** One row: "sender: text", "sender → receiver: text" for private chat, a notice alone; emoji as pictures. */
    static class ChatAdapter extends AbsChatAdapter {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused only when it is a TextView; otherwise a new TextView is
            // made for the parent's context.
            TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            AbsChatMessage m = getItem(position);
            // A message whose sender id equals the id from getSelfId is labelled "me" instead of
            // by the sender's name.
            String who = m.getSendUserId() == getSelfId() ? "me" : m.getSendUserName();
            if (m instanceof PrivateMessage) {
                PrivateMessage p = (PrivateMessage) m;
                // Private messages add the receiver, which also becomes "me" when it is this user;
                // for example, a private message from Ann to this user starts "Ann → me".
                who += " → " + (p.getReceiveUserId() == getSelfId() ? "me" : p.getReceiveName());
            }
            // System messages get no prefix, so only the notice text is shown.
            String prefix = m instanceof SysMessage ? "" : who + ": ";
            tv.setText(prefix);
            // The prefix is set as plain text and the message is appended as a span, so emoji keys
            // in the message draw as pictures; for example, "Ann: hi[smile]" shows the smile
            // picture after "hi".
            tv.append(SpanResource.convetToSpan(m.getText(), parent.getContext()));
            return tv;
        }
    }

    @Override
    protected AbsChatAdapter getChatAdapter(Context context) {
        // A new row adapter is made on each call.
        return new ChatAdapter();
    }

    @Override
    protected AbsGridViewAvatarAdapter getGvAvatarAdapter(Context context, SelectAvatarInterface clickListener,
                                                          int start, int count) {
        // An empty anonymous subclass: the emoji page uses AbsGridViewAvatarAdapter's own cells
        // and click handling unchanged.
        return new AbsGridViewAvatarAdapter(context, clickListener, start, count) {
        };
    }

    @Override
    protected AbsChatToPopView createChatToPopView(View parent, AbsChatToPopView.InterfaceSelarctorName listener,
                                                   List<UserInfo> list) {
        // Also an empty anonymous subclass, so the chat-target popup keeps the base class's
        // behavior.
        return new AbsChatToPopView(parent, listener, list) {
        };
    }

    /**
     * The tip container and its text both return example_chat_tip, so one view serves as both.
     */
    @Override protected int getRelTipId() { return R.id.example_chat_tip; }
    @Override protected int getTvTipId() { return R.id.example_chat_tip; }
    /**
     * Returns a string resource, not a view id.
     */
    @Override protected int getChatPublicTvId() { return R.string.example_chat_public; }
    @Override protected int getQuerySelfTvId() { return R.id.example_chat_only_mine; }
    @Override protected int getChatLvId() { return R.id.example_chat_lv; }
    @Override protected int getSelfChatLvId() { return R.id.example_chat_self_lv; }
    @Override protected int getSelfChatRlId() { return R.id.example_chat_self_rl; }
    @Override protected int getTvChatToId() { return R.id.example_chat_to; }
    /**
     * Returns a layout resource for the chat list's header.
     */
    @Override protected int getChatLvHeadViewId() { return R.layout.example_chat_head; }
    @Override protected int getSendBtnId() { return R.id.example_chat_send; }
    @Override protected int getExpressionBtnId() { return R.id.example_chat_emoji_btn; }
    @Override protected int getChatEditId() { return R.id.example_chat_edit; }
    @Override protected int getExpressionLyId() { return R.id.example_chat_expression; }
    @Override protected int getExpressionIndexLyId() { return R.id.example_chat_index; }
    /**
     * Returns the drawables for the selected and unselected emoji page dots.
     */
    @Override protected int getExpressionIndexSelectIvId() { return R.drawable.example_chat_dot_on; }
    @Override protected int getExpressionIndexUnSelectIvId() { return R.drawable.example_chat_dot_off; }
    @Override protected int getExpressionVpId() { return R.id.example_chat_vp; }
    /**
     * Returns the layout of one emoji page, which holds the grid named by getExpressionGvId.
     */
    @Override protected int getExpressionPagerId() { return R.layout.example_chat_pager; }
    @Override protected int getExpressionGvId() { return R.id.example_chat_gv; }
    /**
     * The remaining getters return string resources for the base view's prompts and notices.
     */
    @Override protected int getSendMsgNotNullId() { return R.string.example_chat_not_null; }
    @Override protected int getSelfInfoNullId() { return R.string.example_chat_self_null; }
    @Override protected int getChatToSelfStrId() { return R.string.example_chat_to_self; }
    @Override protected int getChatDisableStrId() { return R.string.example_chat_disabled; }
    @Override protected int getChatEnableStrId() { return R.string.example_chat_enabled; }
    @Override protected int getPublishPlayingStrId() { return R.string.example_chat_playing; }
    @Override protected int getPublishPauseStrId() { return R.string.example_chat_paused; }
    @Override protected int getRelTipStrId() { return R.string.example_chat_new; }
}
