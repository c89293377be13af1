/*
 * Handles the chat list's message codes: new message, cancel, refresh and load-more, each in a
 * general and a self variant. Each code carries the full message list as obj and the LATEST flag
 * in the bundle. Every path gives the list to the adapter and sets the footer, and refresh and
 * load-more also end their pull animation and clear bRefreshing.
 */
package com.gensee.view;

import android.os.Bundle;

import com.gensee.adapter.AbstractAdapter;
import com.gensee.entity.chat.AbsChatMessage;

import java.util.List;

public abstract class ChatLvView extends BaseLvView {
    public static final int NEW_MSG = 10000;
    public static final int CHAT_CANCEL_PUB = 10001;
    public static final int NEW_REFRESH = 10002;
    public static final int NEW_LOADMORE = 10003;
    public static final int NEW_SELF_MSG = 10004;
    public static final int NEW_SELF_REFRESH = 10005;

    public static final int NEW_SELF_LOADMORE = 10006;
    public static final int CHAT_CANCEL_SELF_PUB = 10007;
    protected AbstractAdapter adapter;

    /**
     * Hides BaseLvView's TAG with the same value; code in BaseLvView still reads its own field.
     */
    protected String TAG = getClass().getSimpleName();

    /**
     * With a null adapter nothing happens, not even the scroll; the bottom check runs NOTIFY_DATA
     * ms later, so a scroll away in that gap cancels the jump to position msgList.size().
     */
    protected void notifyData(final List<AbsChatMessage> msgList) {
        if (adapter != null) {
            adapter.notifyData(msgList);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getLvBottom()) {
                        lvChat.setSelection(msgList.size());
                    }
                }
            }, NOTIFY_DATA);
        }
    }

    @Override
    public void onMessage(int what, Object obj, Bundle bundle) {
        super.onMessage(what, obj, bundle);
        switch (what) {
            case NEW_MSG:
            case NEW_SELF_MSG:
                // A bundle without LATEST gives false, so the footer is shown and pull-up loading
                // is enabled.
                boolean bLatestNewMsg = bundle.getBoolean(LATEST);
                List<AbsChatMessage> msgList = (List<AbsChatMessage>) obj;
                notifyData(msgList);
                updateXListViewUi(bLatestNewMsg);
                break;

            case CHAT_CANCEL_PUB:
            case CHAT_CANCEL_SELF_PUB:
                msgList = (List<AbsChatMessage>) obj;
                notifyData(msgList);
                updateXListViewUi(bundle.getBoolean(LATEST));
                break;
            case NEW_REFRESH:
            case NEW_SELF_REFRESH:
                boolean bLatestRefresh = bundle.getBoolean(LATEST);
                // Here the footer is set before the adapter update, the reverse of the other
                // cases.
                updateXListViewUi(bLatestRefresh);
                msgList = (List<AbsChatMessage>) obj;
                notifyData(msgList);
                onLvReLoad();
                // Clears the flag set in onRefresh so that the next pull can start.
                bRefreshing = false;
                break;
            case NEW_LOADMORE:
            case NEW_SELF_LOADMORE:
                lvChat.stopLoadMore();
                msgList = (List<AbsChatMessage>) obj;
                notifyData(msgList);
                boolean bLatest = bundle.getBoolean(LATEST);
                updateXListViewUi(bLatest);
                bRefreshing = false;
                break;

            default:
                break;
        }
    }

}
