/*
 * Q&A panel that sends questions through the IPlayerQA handle and feeds room Q&A events into the
 * shared QaMsgQueue. Queue work runs on the shared pool, and the queue calls back with lists for
 * two lists, all questions and the user's own. Worker-thread results reach the UI as messages to
 * each list's handler or through post. initView must run before any click or Q&A event, because it
 * creates the lists and mQaImpl that those paths use and it registers the public list as the
 * queue's only listener.
 */
package com.gensee.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gensee.adapter.AbstractAdapter;
import com.gensee.entity.qa.RtQaMsg;
import com.gensee.holder.qa.impl.AbstractQaImpl;
import com.gensee.holder.qa.impl.QaMsgQueue;
import com.gensee.player.IPlayerModule;
import com.gensee.player.IPlayerQA;
import com.gensee.player.OnQaListener;
import com.gensee.routine.UserInfo;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.ThreadPool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 问答控件：子类提供布局中各控件的id、字符串和列表适配器
 */
@SuppressLint("HandlerLeak")
public abstract class GSQaView extends GsAbsView implements OnQaListener {
    private static final String TAG = "GSQaView";

    private PublicQaLv mPublicQaLv;
    private SelfQaLv mSelfQaLv;

    protected EditText qaEditText;
    private TextView tvQuerySelf, tvNewMsg, tvMute;

    private IPlayerQA mQaHandle;

    /**
     * Set from the mute callbacks and read in sendQuestion and in showMute's posted task. Either
     * flag alone blocks sending.
     */
    private AtomicBoolean isMute = new AtomicBoolean(false);
    private AtomicBoolean isRoomMute = new AtomicBoolean(false);

    private QaImpl mQaImpl;

    // 本地时间戳保持递增，数据库按时间戳分页
    private long lastTimestamp;

    public GSQaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setModuleHandle(IPlayerModule qaHandle) {
        // The cast is unchecked, so a handle that is not an IPlayerQA throws ClassCastException
        // here.
        mQaHandle = (IPlayerQA) qaHandle;
    }

    @Override
    protected void initView(View view) {
        // This view handles all three clicks itself, and onClick tells them apart by view id.
        findViewById(getSendBtnId()).setOnClickListener(this);
        qaEditText = (EditText) findViewById(getQaEditId());

        tvQuerySelf = (TextView) findViewById(getQuerySelfTvId());
        tvQuerySelf.setOnClickListener(this);
        // Starts in all-questions mode, and select flips this selected state.
        tvQuerySelf.setSelected(false);

        tvNewMsg = (TextView) findViewById(getNewMsgTvId());
        tvNewMsg.setOnClickListener(this);
        tvNewMsg.setVisibility(View.GONE);

        tvMute = (TextView) findViewById(getMuteTvId());
        tvMute.setVisibility(View.GONE);

        mPublicQaLv = new PublicQaLv();
        mPublicQaLv.initView(view);

        mSelfQaLv = new SelfQaLv();
        mSelfQaLv.initView(view);
        mSelfQaLv.show(false);

        // From here on, the queue reports every list change to mPublicQaLv, which also relays the
        // self-list results to mSelfQaLv.
        QaMsgQueue.getIns().setOnQaHolderListener(mPublicQaLv);

        mQaImpl = new QaImpl();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == getSendBtnId()) {
            sendQuestion();
        } else if (v.getId() == getQuerySelfTvId()) {
            select();
        } else if (v.getId() == getNewMsgTvId()) {
            // The latest page is requested on the pool, and the result comes back through the
            // queue's listener callbacks.
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    QaMsgQueue.getIns().getLatestQaMsgsList();
                }
            });
        }
    }

    /**
     * 提问：发送成功后显示在本地，房间回传的同一提问由Player过滤
     */
    protected void sendQuestion() {
        // While muted, a question is dropped without a message; the mute label is what shows the
        // state.
        if (isMute.get() || isRoomMute.get()) {
            return;
        }
        if (mQaHandle == null) {
            GenseeLog.d(TAG, "sendQuestion mQaHandle is null");
            return;
        }
        UserInfo self = mQaHandle.getSelfInfo();
        String content = qaEditText.getText().toString().trim();
        if (self == null) {
            Toast.makeText(getContext(), getSelfInfoNullId(), Toast.LENGTH_SHORT).show();
            return;
        }
        if ("".equals(content)) {
            Toast.makeText(getContext(), getQaMsgNotNullId(), Toast.LENGTH_SHORT).show();
            return;
        }
        // The same id is used for the local copy below, so both refer to one question.
        String questionId = UUID.randomUUID().toString();
        if (mQaHandle.question(questionId, content)) {
            qaEditText.setText("");
            // The time is in seconds because onQa multiplies question times by 1000.
            int now = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
            // The question is shown at once with an empty answer and an answer time of 0, owned by
            // the local user.
            onQa(questionId, content, self.getName(), "", "", "", now, 0, self.getId(), false);
        }
    }

    /**
     * 只看我的：打开时从数据库读取自己的最新问答，关闭时回到全部问答
     */
    private void select() {
        // The selected flag is the mode. When true, the self list is shown and its newest page is
        // loaded; when false, the self list is hidden and the queue goes back to all messages.
        tvQuerySelf.setSelected(!tvQuerySelf.isSelected());
        mSelfQaLv.show(tvQuerySelf.isSelected());
        if (tvQuerySelf.isSelected()) {
            final long selfId = getSelfUserId();
            // With no self info, getSelfUserId gives -1, so nothing is loaded and the self list
            // keeps its old rows.
            if (selfId > 0) {
                ThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        QaMsgQueue.getIns().getSelfQaLatestMsg(selfId);
                    }
                });
            }
        } else {
            QaMsgQueue.getIns().resetSelfList();
            QaMsgQueue.getIns().getMsgList();
        }
    }

    /**
     * Returns the wall-clock time in milliseconds, or the last value plus 1 when the clock has not
     * moved forward, so values strictly increase. For example, two calls in the same millisecond
     * at 1000 give 1000 and then 1001. The method is synchronized so that concurrent callers never
     * get the same value.
     */
    private synchronized long nextTimestamp() {
        long now = Calendar.getInstance().getTimeInMillis();
        lastTimestamp = now > lastTimestamp ? now : lastTimestamp + 1;
        return lastTimestamp;
    }

    @Override
    public void onQa(String questionId, String question, String questionOwner, String answerId, String answer,
                     String answerOwner, int questionTime, int answerTime, long qaOwnerId, boolean bCancel) {
        RtQaMsg msg = new RtQaMsg();
        msg.setQuestId(questionId);
        msg.setQuestion(question);
        msg.setQuestOwnerName(questionOwner);
        msg.setQuestOwnerId(qaOwnerId);
        // Room times arrive in seconds and are stored in milliseconds. The long literal keeps the
        // multiplication from overflowing an int; for example, 3,000,000 s gives 3,000,000,000 ms,
        // which is above the int maximum of 2,147,483,647.
        msg.setQuestTimgstamp(questionTime * 1000L);
        msg.setAnswerId(answerId);
        // A null answer is stored as empty text.
        msg.setAnswer(answer == null ? "" : answer);
        msg.setAnswerOwner(answerOwner);
        msg.setAnswerTimestamp(answerTime * 1000L);
        // The ordering key is local and comes from nextTimestamp, not from the room's question
        // time.
        msg.setTimestamp(nextTimestamp());
        // A cancel is queued at once and then removed from storage on the pool. bSelf is decided
        // now, against the current self id.
        if (bCancel) {
            final String id = questionId;
            final boolean bSelf = qaOwnerId == getSelfUserId();
            QaMsgQueue.getIns().addCancelMsg(msg);
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    QaMsgQueue.getIns().cancelQaMsg(id, bSelf);
                }
            });
        } else {
            // Non-cancel events go to mQaImpl, which uses the handling it inherits from
            // AbstractQaImpl.
            mQaImpl.addMsg(msg);
        }
    }

    @Override
    public void onQaMute(boolean isMute) {
        this.isMute.set(isMute);
        showMute();
    }

    @Override
    public void onRoomMute(boolean isMute) {
        isRoomMute.set(isMute);
        showMute();
    }

    private void showMute() {
        // The label is updated through post on the view's thread. It reads both flags when the
        // task runs, so it reflects their latest values.
        post(new Runnable() {
            @Override
            public void run() {
                tvMute.setVisibility(isMute.get() || isRoomMute.get() ? View.VISIBLE : View.GONE);
            }
        });
    }

    private long getSelfUserId() {
        UserInfo self = mQaHandle == null ? null : mQaHandle.getSelfInfo();
        // Gives -1 when there is no handle or no self info; select loads only for ids above 0.
        return self != null ? self.getId() : -1;
    }

    /**
     * Releases mQaImpl if initView created it, then clears both mutes and hides the label.
     */
    public void release() {
        if (mQaImpl != null) {
            mQaImpl.release();
        }
        isMute.set(false);
        isRoomMute.set(false);
        showMute();
    }

    /**
     * 把列表交给 lv 所在线程刷新，QALATEST 表示是否显示到最新
     */
    private static void sendQaList(QaLvView lv, int what, List<RtQaMsg> msgList, boolean bLatest) {
        // The list is copied before it is queued, so later changes the queue makes to its own list
        // do not reach the handler.
        Message message = lv.obtainMessage(what, new ArrayList<RtQaMsg>(msgList));
        Bundle bundle = new Bundle();
        // The latest flag travels in the message's data bundle under QALATEST.
        bundle.putBoolean(QaLvView.QALATEST, bLatest);
        message.setData(bundle);
        lv.sendMessage(message);
    }

    // 全部问答
    protected class PublicQaLv extends QaLvView implements QaMsgQueue.OnQaHolderListener {

        @Override
        protected void initView(View view) {
            super.initView(view);
            // Each of the two lists gets its own adapter from the subclass.
            adapter = getQaAdapter(getContext());
            lvChat.setAdapter(adapter);
        }

        @Override
        protected int getLvId() {
            return getQaLvId();
        }

        @Override
        protected void refresh() {
            // The queue work runs on the shared pool, and the results return through this
            // listener's callbacks.
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    QaMsgQueue.getIns().onMessageFresh();
                }
            });
        }

        @Override
        protected void loadMore() {
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    QaMsgQueue.getIns().onMessageLoadMore();
                }
            });
        }

        /**
         * 列表滚到底部且显示最新数据时，标记已读并清除新消息数
         */
        @Override
        protected void onScrollToBottom(boolean bScrollBottom) {
            // Acts only when the list is at the bottom and the queue is showing its newest page.
            // In that case the read flag is updated and the unread count is set to 0, both in the
            // queue and on screen.
            if (bScrollBottom && QaMsgQueue.getIns().isQaLatest()) {
                // Taken on this thread before the task is queued, so it is larger than the stamp
                // of any message onQa has already made.
                final long time = nextTimestamp();
                ThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        QaMsgQueue.getIns().updateRtQaMsgReadFlag(time);
                    }
                });
                QaMsgQueue.getIns().setMsgCount(0);
                onNewMsgCount(0);
            }
        }

        @Override
        public void refreshMsg(List<RtQaMsg> queAndAnswerList, boolean bLatest) {
            // Each queue callback becomes one message code sent to the handler of the list it
            // concerns.
            sendQaList(this, NEW_QA_MSG, queAndAnswerList, bLatest);
        }

        @Override
        public void onNewMsgCount(final int size) {
            post(new Runnable() {
                @Override
                public void run() {
                    // A size of 0 hides the label, while a size of 3, for example, shows it with
                    // the number 3.
                    tvNewMsg.setText(getContext().getString(getNewMsgStrId(), size));
                    tvNewMsg.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
                }
            });
        }

        @Override
        public void onCancelMsg(List<RtQaMsg> msgs, boolean bLatest) {
            sendQaList(this, QA_CANCEL_PUB, msgs, bLatest);
        }

        @Override
        public void onPullMsg(List<RtQaMsg> list, boolean bLatest) {
            sendQaList(this, NEW_QA_REFRESH, list, bLatest);
        }

        @Override
        public void onLoadMsg(List<RtQaMsg> msgList, boolean bLatest) {
            sendQaList(this, NEW_QA_LOADMORE, msgList, bLatest);
        }

        /**
         * Empties both lists with the latest flag set, then hides the new-message label.
         */
        @Override
        public void clear() {
            sendQaList(this, NEW_QA_MSG, new ArrayList<RtQaMsg>(), true);
            // The queue has a single listener, so this object relays the self-list updates to
            // mSelfQaLv.
            sendQaList(mSelfQaLv, NEW_QA_SELF_MSG, new ArrayList<RtQaMsg>(), true);
            onNewMsgCount(0);
        }

        @Override
        public boolean isLvBottom() {
            return getLvBottom();
        }

        @Override
        public void refreshSelfMsg(List<RtQaMsg> msgs, boolean bLatest) {
            sendQaList(mSelfQaLv, NEW_QA_SELF_MSG, msgs, bLatest);
        }

        @Override
        public void onCancelSelfMsg(List<RtQaMsg> msgs, boolean bLatest) {
            sendQaList(mSelfQaLv, QA_CANCEL_SELF_PUB, msgs, bLatest);
        }

        @Override
        public void onPullSelfMsg(List<RtQaMsg> msgs, boolean bLatest) {
            sendQaList(mSelfQaLv, NEW_QA_SELF_REFRESH, msgs, bLatest);
        }

        @Override
        public void onLoadSelfMsg(List<RtQaMsg> msgs, boolean bLatest) {
            sendQaList(mSelfQaLv, NEW_QA_SELF_LOADMORE, msgs, bLatest);
        }

        /**
         * Lets the queue ask for the current self id, which is read through the Q&A handle.
         */
        @Override
        public long getSelfUserId() {
            return GSQaView.this.getSelfUserId();
        }

        @Override
        public boolean isSelfLvBottom() {
            return mSelfQaLv.getLvBottom();
        }
    }

    // 我的问答
    protected class SelfQaLv extends QaLvView {
        private View rlSelfQa;

        @Override
        protected void initView(View view) {
            super.initView(view);
            adapter = getQaAdapter(getContext());
            lvChat.setAdapter(adapter);
            rlSelfQa = view.findViewById(getSelfQaRlId());
        }

        /**
         * Shows or hides the whole self-list container, not only the list inside it.
         */
        protected void show(boolean bVisible) {
            rlSelfQa.setVisibility(bVisible ? View.VISIBLE : View.GONE);
        }

        @Override
        protected int getLvId() {
            return getSelfQaLvId();
        }

        @Override
        protected void refresh() {
            // The self id is read on the calling thread, before the task runs.
            final long selfId = getSelfUserId();
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    QaMsgQueue.getIns().onSelfMessageFresh(selfId);
                }
            });
        }

        @Override
        protected void loadMore() {
            final long selfId = getSelfUserId();
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    QaMsgQueue.getIns().onSelfMessageLoadMore(selfId);
                }
            });
        }
    }

    /**
     * Uses the behaviour of AbstractQaImpl unchanged.
     */
    private class QaImpl extends AbstractQaImpl {
    }

    /**
     * These are view ids looked up in initView, which calls methods on each view found, so every
     * id must exist in the inflated layout.
     */
    protected abstract int getQaLvId();

    protected abstract int getSelfQaLvId();

    protected abstract int getSelfQaRlId();

    protected abstract int getQuerySelfTvId();

    protected abstract int getNewMsgTvId();

    protected abstract int getMuteTvId();

    protected abstract int getQaEditId();

    protected abstract int getSendBtnId();

    /**
     * Called once for each of the two lists.
     */
    protected abstract AbstractAdapter<RtQaMsg> getQaAdapter(Context context);

    /** 新消息提示，格式串含一个 %d */
    protected abstract int getNewMsgStrId();

    /**
     * Toast text shown when the trimmed question is empty.
     */
    protected abstract int getQaMsgNotNullId();

    /**
     * Toast text shown when the handle has no self info.
     */
    protected abstract int getSelfInfoNullId();
}
