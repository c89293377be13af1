/*
 * Base list view for question-and-answer messages. It turns the numbered message codes received in
 * onMessage into adapter updates and list UI changes. Each handled code expects obj to be a List
 * of RtQaMsg and args to carry the QALATEST flag. notifyData pushes the list into the adapter and,
 * after a NOTIFY_DATA delay, scrolls to the end if the list is at its bottom at that moment.
 */
package com.gensee.view;

import android.os.Bundle;

import com.gensee.adapter.AbstractAdapter;
import com.gensee.entity.qa.RtQaMsg;

import java.util.List;

public abstract class QaLvView extends BaseLvView {
    /**
     * Message codes handled in onMessage. Codes that are not listed fall through with no action
     * beyond the superclass handling.
     */
    public static final int NEW_QA_MSG = 20000;
    public static final int QA_CANCEL_PUB = 20001;
    public static final int NEW_QA_SELF_MSG = 20002;
    public static final int NEW_QA_LAST_MSG = 20003;

    public static final int NEW_QA_REFRESH = 20004;
    public static final int NEW_QA_LOADMORE = 20005;

    public static final int NEW_QA_SELF_REFRESH = 20006;
    public static final int NEW_QA_SELF_LOADMORE = 20007;
    public static final int QA_CANCEL_SELF_PUB = 20008;

    public static final int NEW_QA_FAILURE= 20009;
    /**
     * Bundle key for the boolean that is passed to updateXListViewUi.
     */
    public static final String QALATEST = "QALATEST";

    /**
     * Stays null unless a subclass sets it, and while it is null notifyData does nothing.
     */
    protected AbstractAdapter adapter;

    @Override
    public void onMessage(int what, Object obj, Bundle args) {
        // The superclass handles the message first, and then the codes below apply.
        super.onMessage(what, obj, args);
        switch (what) {
            case NEW_QA_REFRESH:
            case NEW_QA_SELF_REFRESH:
                // For each case below, args must be non-null, otherwise getBoolean throws.
                boolean bRefreshLatestNewMsg = args.getBoolean(QALATEST);
                updateXListViewUi(bRefreshLatestNewMsg);
                notifyData((List<RtQaMsg>)obj);
                onLvReLoad();
                // The refreshing flag is cleared only after the data is applied and onLvReLoad has
                // run.
                bRefreshing = false;
                break;
            case NEW_QA_LOADMORE:
            case NEW_QA_SELF_LOADMORE:
                // The load-more indicator is stopped before the new data is shown.
                lvChat.stopLoadMore();

                @SuppressWarnings("unchecked")
                List<RtQaMsg> qaMsgList = (List<RtQaMsg>)obj;
                notifyData(qaMsgList);
                boolean bLoadLatestNewMsg = args.getBoolean(QALATEST);

                updateXListViewUi(bLoadLatestNewMsg);
                bRefreshing = false;
                break;
            case NEW_QA_SELF_MSG:
            case NEW_QA_MSG:
                boolean bLatestNewMsg = args.getBoolean(QALATEST);
                notifyData((List<RtQaMsg>)obj);
                updateXListViewUi(bLatestNewMsg);
                break;
            case QA_CANCEL_PUB:
            case QA_CANCEL_SELF_PUB:
                notifyData((List<RtQaMsg>)obj);
                updateXListViewUi(args.getBoolean(QALATEST));
                break;
        }
    }

    /**
     * 通知数据集刷新
     *
     * @param msgList
     */
    protected void notifyData(final List<RtQaMsg> msgList) {
        if (adapter != null) {
            adapter.notifyData(msgList);
            // The delayed check runs after the adapter has updated. It scrolls to position
            // msgList.size() only if the list still reports being at its bottom, so a user who has
            // scrolled up is not moved.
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
}
