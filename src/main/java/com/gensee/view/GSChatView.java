/*
 * Abstract chat panel that sends public and private chat messages through an IPlayerChat handle
 * and shows incoming and outgoing messages in a public list and a "self only" list; subclasses
 * supply every layout id, string id, adapter and the chat-target popup. A send runs onClick, then
 * sendChatMsg, then sendPublicMsg or sendPrivateMsg, which validate with checkMsgInfo and, once
 * the handle reports success, echo the message through onChatWithPublic or onChatToPerson into
 * mChatImpl. Incoming chat callbacks also post user changes to myHandler, whose updateUsers keeps
 * mList ordered as the public placeholder first, then private partners, then public senders.
 * MsgQueue pushes message lists to PublicChatLv, which relays them, including self-only updates,
 * to the list views as Messages. initView must run before sends or callbacks, because it builds
 * mList, mChatImpl and both list wrappers.
 */
package com.gensee.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gensee.adapter.AbsChatAdapter;
import com.gensee.adapter.AbsGridViewAvatarAdapter;
import com.gensee.adapter.ChatViewPageAdapter;
import com.gensee.adapter.SelectAvatarInterface;
import com.gensee.chat.gif.SpanResource;
import com.gensee.entity.ChatMsg;
import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.entity.chat.PrivateMessage;
import com.gensee.entity.chat.PublicMessage;
import com.gensee.entity.chat.SysMessage;
import com.gensee.holder.chat.impl.AbstractChatImpl;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.player.IPlayerChat;
import com.gensee.player.IPlayerModule;
import com.gensee.player.OnChatListener;
import com.gensee.routine.UserInfo;
import com.gensee.taskret.OnTaskRet;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.ThreadPool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * myHandler is an anonymous, non-static Handler subclass, which is what this lint suppression
 * covers.
 */
@SuppressLint("HandlerLeak")
public abstract class GSChatView extends GsAbsView implements
        SelectAvatarInterface, ViewPager.OnPageChangeListener, OnChatListener,
        AbsChatAdapter.OnChatAdapterListener, AbsChatToPopView.InterfaceSelarctorName {
    /**
     * mPublicChatLv is registered with MsgQueue as the listener for all message updates and
     * forwards the self-only updates to mSelfChatLv.
     */
    private PublicChatLv mPublicChatLv;
    private SelfChatLv mSelfChatLv;

    protected ChatEditText chatEditText;
    private ImageButton btnExpression, btnSend;

    private LinearLayout lyExpression, lyPageIndex;
    private ViewPager mViewPage;
    /**
     * Number of expression pages at 18 icons per page, rounded up; pager positions and index dots
     * are mapped onto it with modulo.
     */
    private int nPageCount;

    /**
     * Set only through setModuleHandle; the send paths and select() return early while it is still
     * null.
     */
    private IPlayerChat mChatHandle;

    private static final String TAG = "GSChatView";

    private TextView tvChatTo;
    private AbsChatToPopView mPopWindowsChatView;

    /**
     * Chat-target candidates shown in the popup. Index 0 is always the public placeholder added in
     * initView; updateUsers inserts private partners at index 1 and appends public senders.
     */
    private List<UserInfo> mList;
    /**
     * Current private target; null means the next send goes to public chat.
     */
    private UserInfo receiveUserInfo;

    /**
     * Per-user mute; while set, sendChatMsg drops the send before anything else happens.
     */
    private AtomicBoolean isMute = new AtomicBoolean(false);
    /**
     * Room-wide mute; while set, sends are only echoed locally and never reach the chat handle.
     */
    private AtomicBoolean isRoomMute = new AtomicBoolean(false);

    private ChatImpl mChatImpl;

    public GSChatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GSChatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GSChatView(Context context) {
        this(context, null);
    }

    @Override
    public void setModuleHandle(IPlayerModule chatHandle) {
        // The module must be an IPlayerChat, otherwise this cast throws ClassCastException.
        mChatHandle = (IPlayerChat) chatHandle;
    }

    @Override
    public void onClick(View v) {
        // Click targets are matched by the ids the subclass returns. A send is public exactly when
        // no private receiver is selected.
        if (v.getId() == getSendBtnId()) {
            sendChatMsg(receiveUserInfo == null);
        } else if (v.getId() == getExpressionBtnId()) {
            expression();
        } else if (v.getId() == getQuerySelfTvId()) {
            select();
        } else if (v.getId() == getTvChatToId()) {
            selectChatTo();
        }
    }

    /**
     * 显示或者隐藏表情列表
     */
    private void expression() {
        // Toggles the emoticon panel between GONE and VISIBLE; INVISIBLE counts as shown, so the
        // next click hides it.
        if (lyExpression.getVisibility() == View.GONE) {
            lyExpression.setVisibility(View.VISIBLE);
        } else {
            lyExpression.setVisibility(View.GONE);
        }
    }

    /**
     * 更新公聊和私聊好友列表
     *
     * @param newUser
     * @param nType
     */
    private void updateUsers(final UserInfo newUser, final int nType) {
        // On reconnection only element 0, the public placeholder from initView, is kept, so mList
        // must never be empty here.
        if (nType == RECONNECTION_ROOM_TYPE) {// 重连页面处理，只保留公聊信息即可
            final UserInfo info = mList.get(0);
            mList.clear();
            mList.add(info);
            updateChatTo();
        } else if (newUser != null) {// 添加人处理逻辑
            UserInfo selectUser = null;
            for (UserInfo u : mList) {
                // Users are matched only by user id, so selectUser is the existing entry for the
                // same person, which may hold a different object or name.
                if (u.getUserId() == newUser.getUserId()) {
                    selectUser = u;
                    break;
                }
            }
            /**
             * 处理公聊时的回调逻辑
             */
            if (nType == ADD_PUBLIC_USER_TYPE) {
                // Public senders are appended only when absent, so repeat messages neither
                // duplicate them nor change their position.
                if (null == selectUser) {
                    mList.add(newUser);
                    updateChatTo();
                }
                return;
            }
            /**
             * 处理私聊时的回调逻辑
             */
            if (nType == ADD_PRIVATE_USER_TYPE) {
                // A private sender moves to index 1, right after the placeholder. Example:
                // [public, A, B] and a private message from B gives remove -> [public, A], then
                // add(1, B) -> [public, B, A]. The new UserInfo replaces the old entry.
                if (selectUser != null) {
                    mList.remove(selectUser);
                }
                mList.add(1, newUser);
                updateChatTo();
                return;
            }
            /**
             * 处理离开房间的回调逻辑
             */
            if (nType == LEAVE_USER_TYPE) {
                // A leaving user is removed only if listed; the popup is refreshed only when
                // something changed.
                if (selectUser != null) {
                    mList.remove(selectUser);
                    updateChatTo();
                }
                return;
            }
        }
    }

    /**
     * Internal updateUsers modes, separate from the 2000-range message codes that myHandler
     * receives.
     */
    private static final int ADD_PUBLIC_USER_TYPE = 0;// 新增用户是添加到公聊中
    private static final int ADD_PRIVATE_USER_TYPE = 1;// 新增用户是私聊对象
    private static final int LEAVE_USER_TYPE = 2;// 离房
    private static final int RECONNECTION_ROOM_TYPE = 3;// 重连页面需要更新公聊和私聊对象

    private void updateChatTo() {
        // Only a popup that is showing is refreshed here; a hidden popup is left alone.
        if (mPopWindowsChatView != null && mPopWindowsChatView.isShowing()) {
            mPopWindowsChatView.updateUserPopWindow(tvChatTo); // 更新选择聊天对像弹出框
        }
    }

    private void selectChatTo() {
        // initView already creates the popup; this covers the case where it is still null.
        if (mPopWindowsChatView == null) {
            mPopWindowsChatView = createChatToPopView(getRootView(), this, mList);
        }
        if (mPopWindowsChatView.isShowing()) {
            mPopWindowsChatView.updateUserPopWindow(tvChatTo); // 更新选择聊天对像弹出框
        } else {
            mPopWindowsChatView.showPopWindow(tvChatTo);
        }
    }

    @Override
    public void sendToChatOther(int position) {
        // Position 0 is the public placeholder, so choosing it clears the private target. Any
        // other position indexes mList directly and makes that user the receiver.
        if (position == 0) {
            receiveUserInfo = null;
            tvChatTo.setText(getContext().getResources().getString(
                    getChatPublicTvId()));
        } else {
            UserInfo mUserInfo = mList.get(position);
            receiveUserInfo = mUserInfo;
            tvChatTo.setText(mUserInfo.getName());
        }
    }

    @Override
    public void selectStatus(boolean bSelected) {
        tvChatTo.setSelected(bSelected);
    }

    /**
     * <li>更新聊天目标人
     *
     * @param chatTo
     */
    public void updateChatTarget(final UserInfo chatTo, final boolean bLeave) {
        // Runs later on the view's UI thread. Only the current target is affected: a matching
        // update copies the new data in, and a leave clears the target so later sends go public.
        post(new Runnable() {

            @Override
            public void run() {
                if (null != receiveUserInfo
                        && receiveUserInfo.getUserId() == chatTo.getUserId()) {
                    if (!bLeave) {
                        receiveUserInfo.update(chatTo);
                    } else {
                        receiveUserInfo = null;
                    }
                }
            }
        });
    }

    /**
     * 聊天发送消息
     */
    protected void sendChatMsg(boolean isPublic) {
        // Returning here skips the clean-up below, so the typed text and panel state stay as they
        // are while personally muted.
        if (isMute.get()) {
            return;
        }

        // Under room mute the message is built and validated as usual but only shown locally
        // (onlyShowLocal true).
        if (isRoomMute.get()) {
            if (isPublic) {
                sendPublicMsg(true);
            } else {
                sendPrivateMsg(true);
            }
        } else {
            if (isPublic) {
                sendPublicMsg(false);
            } else {
                sendPrivateMsg(false);
            }
        }

        // This runs even when checkMsgInfo rejected the message inside the send method, because
        // those methods return nothing; the input is cleared, the emoticon panel closed and the
        // keyboard hidden either way.
        chatEditText.setText("");
        if (lyExpression.getVisibility() != View.GONE) {
            lyExpression.setVisibility(View.GONE);
        }
        hideSoftInputmethod(getContext());
    }

    /**
     * Checks run in order: self info present, target is not yourself, content not empty. The first
     * failure shows its toast and returns false. Only the exact empty string is rejected, so
     * whitespace-only text passes.
     */
    private boolean checkMsgInfo(UserInfo selfInfo, String content) {
        if (selfInfo == null) {
            Toast.makeText(getContext(), getSelfInfoNullId(), 3000).show();
        } else if (receiveUserInfo != null
                && (receiveUserInfo.getUserId() == selfInfo.getUserId())) {
            Toast.makeText(getContext(), getChatToSelfStrId(), 3000).show();
        } else if ("".equals(content)) {
            Toast.makeText(getContext(), getSendMsgNotNullId(), 3000).show();
        } else {
            return true;
        }
        return false;
    }

    protected void sendPublicMsg(final boolean onlyShowLocal) {
        if (mChatHandle == null) {
            GenseeLog.d(TAG, "sendPublicMsg");
            return;
        }
        final UserInfo selfInfo = mChatHandle.getSelfInfo();

        // The filtered text from onGetChatText is what gets validated and sent, so a subclass
        // filter can turn a message into "" and block it.
        String content = onGetChatText(chatEditText.getChatText());
        if (!checkMsgInfo(selfInfo, content)) {
            return;
        }
        final String richText = onGetRichText(chatEditText.getRichText());
        final long senderId = selfInfo.getUserId();
        final String senderName = selfInfo.getName();
        final int chatId = selfInfo.getChatId();
        final int role = selfInfo.getRole();
        // Each outgoing message gets a random UUID string as its id.
        String msgId = UUID.randomUUID().toString();
        final ChatMsg msg = new ChatMsg(content, richText, 0, msgId);
        msg.setSender(senderName);
        msg.setSenderId(senderId);
        msg.setSenderRole(role);
        msg.setChatId(chatId);

        // The local echo happens right away when onlyShowLocal is set. Otherwise it waits for the
        // handle's callback and is skipped when ret is false.
        if (onlyShowLocal) {
            onChatWithPublic(msg);
        } else {
            mChatHandle.chatToPublic(msg, new OnTaskRet() {

                @Override
                public void onTaskRet(boolean ret, int id, String desc) {
                    if (ret) {
                        onChatWithPublic(msg);
                    }
                }
            });
        }
    }

    /**
     * <li>如果有其他处理比如过滤，
     *
     * @param srcMsg
     * @return
     */
    protected String onGetChatText(String srcMsg) {
        return srcMsg;
    }

    /**
     * Identity by default; subclasses override it to transform the rich text that is sent and
     * echoed.
     */
    protected String onGetRichText(String srcRichText) {
        return srcRichText;
    }

    protected void sendPrivateMsg(final boolean onlyShowLocal) {
        if (mChatHandle == null) {
            GenseeLog.d(TAG, "sendPrivateMsg");
            return;
        }
        final UserInfo selfInfo = mChatHandle.getSelfInfo();
        String content = onGetChatText(chatEditText.getChatText());
        if (!checkMsgInfo(selfInfo, content)) {
            return;
        }

        final String richText = onGetRichText(chatEditText.getRichText());
        // receiveUserInfo is non-null here because sendChatMsg takes the private path only when a
        // receiver is selected.
        final long receiverId = receiveUserInfo.getUserId();
        final String receiverName = receiveUserInfo.getName();
        String msgId = UUID.randomUUID().toString();
        // The local-only private echo builds no ChatMsg and goes straight to onChatToPerson.
        if (onlyShowLocal) {
            onChatToPerson(receiverId, receiverName, content, richText);
        } else {
            final ChatMsg msg = new ChatMsg(content, richText, 2, msgId);
            msg.setSender(selfInfo.getName());
            msg.setSenderId(selfInfo.getUserId());
            msg.setSenderRole(selfInfo.getRole());
            // The private message carries the receiver's chat id, while sendPublicMsg uses the
            // sender's own chat id.
            msg.setChatId(receiveUserInfo.getChatId());
            mChatHandle.chatToPersion(msg, new OnTaskRet() {

                @Override
                public void onTaskRet(boolean ret, int id, String desc) {
                    if (ret) {
                        // The echo is added only after the handle confirms success; a failed send
                        // leaves no trace in the list.
                        onChatToPerson(receiverId, receiverName, content, richText);
                    }
                }
            });
        }
    }

    /**
     * Toggles "only my messages" mode. Both header toggles flip together so they stay in sync, and
     * the self list container is shown or hidden to match. Turning it on loads the user's latest
     * messages on a pool thread; turning it off calls getMsgList and resetSelfList on the current
     * thread.
     */
    private void select() {
        if (mChatHandle == null || mPublicChatLv == null
                || mSelfChatLv == null) {
            return;
        }
        TextView tvPublicQuerySelf = mPublicChatLv.tvQuerySelf;
        TextView tvSelfQuerySelf = mSelfChatLv.tvQuerySelf;

        tvPublicQuerySelf.setSelected(!tvPublicQuerySelf.isSelected());
        tvSelfQuerySelf.setSelected(!tvSelfQuerySelf.isSelected());
        mSelfChatLv.show(tvSelfQuerySelf.isSelected());

        if (tvSelfQuerySelf.isSelected()) {
            final UserInfo self = mChatHandle.getSelfInfo();
            if (self != null) {
                ThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        MsgQueue.getIns().getSelfLatestMsg(self.getUserId());
                    }
                });
            }
        } else {
            MsgQueue.getIns().getMsgList();
            MsgQueue.getIns().resetSelfList();
        }
    }

    @Override
    protected void initView(View view) {
        // tvChatTo is looked up in the given view, while the other controls are found through this
        // view's own hierarchy.
        tvChatTo = (TextView) view.findViewById(getTvChatToId());
        tvChatTo.setOnClickListener(this);

        btnSend = (ImageButton) findViewById(getSendBtnId());
        btnSend.setOnClickListener(this);

        btnExpression = (ImageButton) findViewById(getExpressionBtnId());
        btnExpression.setOnClickListener(this);

        chatEditText = (ChatEditText) findViewById(getChatEditId());

        mPublicChatLv = new PublicChatLv();
        mPublicChatLv.initView(view);

        // From here on MsgQueue callbacks reach mPublicChatLv, which also needs mSelfChatLv set up
        // below to forward self-only lists.
        MsgQueue.getIns().setOnPublicChatHolderListener(mPublicChatLv);

        mChatImpl = new ChatImpl();

        mSelfChatLv = new SelfChatLv();
        mSelfChatLv.initView(view);

        // 聊天目标人列表
        mList = new ArrayList<UserInfo>();
        // Placeholder target with id -1000 and the public label. Keeping it at index 0 is what
        // sendToChatOther(0) and the reconnection branch of updateUsers depend on.
        UserInfo mUserInfo = new UserInfo();
        mUserInfo.setUserId(-1000);
        mUserInfo.setName(getContext().getResources().getString(
                getChatPublicTvId()));
        mList.add(mUserInfo);
        // The popup receives mList and this view as its selection listener, so choices come back
        // through sendToChatOther and selectStatus.
        mPopWindowsChatView = createChatToPopView(getRootView(), this, mList);

        initExpressionLayout();
    }

    public void hideSoftInputmethod(Context context) {
        // The context must be an Activity, otherwise this cast throws. Nothing happens when no
        // view has focus.
        Activity activity = (Activity) context;
        // 隐藏键盘
        if (activity.getCurrentFocus() != null) {
            InputMethodManager im = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(activity.getCurrentFocus()
                    .getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void initExpressionLayout() {
        lyExpression = (LinearLayout) findViewById(getExpressionLyId());
        lyPageIndex = (LinearLayout) findViewById(getExpressionIndexLyId());
        // Pages are 18 icons each, rounded up. Example: 40 icons gives 40 % 18 = 4, so 40 / 18 + 1
        // = 3 pages.
        int nCount = SpanResource.getBrowMap(getContext()).keySet().toArray().length;
        if (nCount % 18 == 0) {
            nPageCount = nCount / 18;
        } else {
            nPageCount = (nCount / 18) + 1;
        }
        List<View> pagerList = new ArrayList<View>();
        /**
         * 重复添加的view，保证可以循环滑动
         */
        for (int i = 0; i < nPageCount * 2; i++) {
            View mPagerView = LayoutInflater.from(getContext()).inflate(
                    getExpressionPagerId(), null); // 一个页卡的视图
            if (i < nPageCount) {
                ImageView mImageView = new ImageView(getContext());
                if (i == 0)
                    mImageView.setBackgroundResource(getExpressionIndexSelectIvId());
                else
                    mImageView.setBackgroundResource(getExpressionIndexUnSelectIvId());
                LinearLayout.LayoutParams mPlayout = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                mPlayout.setMargins(0, 10, 10, 10);
                mImageView.setLayoutParams(mPlayout);
                lyPageIndex.addView(mImageView);
            }
            int index = i % nPageCount;
            AbsGridViewAvatarAdapter mGridViewAvatarAdapter = getGvAvatarAdapter(
                    getContext(), this, index * 18, 18);
            GridView mGridView = (GridView) mPagerView
                    .findViewById(getExpressionGvId());
            mGridView.setAdapter(mGridViewAvatarAdapter);
            pagerList.add(mPagerView);
        }
        ChatViewPageAdapter mChatViewPageAdapter = new ChatViewPageAdapter(
                pagerList);
        mViewPage = (ViewPager) findViewById(getExpressionVpId());
        mViewPage.setVisibility(View.VISIBLE);
        mViewPage.setAdapter(mChatViewPageAdapter);
        // The start position is a multiple of pagerList.size(), so position % nPageCount is 0 and
        // matches the first dot selected during setup; with 3 pages it is 6 * 100 = 600.
        mViewPage.setCurrentItem(pagerList.size() * 100);
        mViewPage.setOnPageChangeListener(this);
    }

    @Override
    public void selectAvatar(String sAvatar, Drawable drawable) {
        // The chosen emoticon is converted to a span and inserted at the cursor position, not
        // appended.
        chatEditText.getText().insert(chatEditText.getSelectionStart(),
                SpanResource.convetToSpan(sAvatar.toString(), getContext()));
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < lyPageIndex.getChildCount(); i++) {
            ImageView mImageView = (ImageView) lyPageIndex.getChildAt(i);
            // The page position is folded onto the dots. Example: position 601 with 3 pages
            // selects dot 1 and clears the others.
            if (i == position % nPageCount) {
                mImageView.setBackgroundResource(getExpressionIndexSelectIvId());
            } else {
                mImageView
                        .setBackgroundResource(getExpressionIndexUnSelectIvId());
            }
        }
    }

    @Override
    public void onMute(boolean isMute) {
        // A notice appears only when the room is not muted, so changing the personal mute under a
        // room mute produces no system message.
        this.isMute.set(isMute);
        if (!isRoomMute.get()) {
            onSysmessage(isMute ? getChatDisableStrId() : getChatEnableStrId());
        }
    }

    @Override
    public void onRoomMute(boolean isMute) {
        // Mirrors onMute: the room change is announced only when the user is not personally muted.
        isRoomMute.set(isMute);
        if (!this.isMute.get()) {
            onSysmessage(isMute ? getChatDisableStrId() : getChatEnableStrId());
        }
    }

    /**
     * Turns a string resource into a timestamped system message with identical rich and plain
     * text.
     */
    private void onSysmessage(int resStrId) {
        String sText = getContext().getResources().getString(resStrId);
        SysMessage message = new SysMessage();
        message.setRich(sText);
        message.setText(sText);
        message.setTime(Calendar.getInstance().getTimeInMillis());

        mChatImpl.updateMessage(message);
    }

    /**
     * Message codes for myHandler; each maps to one updateUsers mode, so all changes to mList
     * after initView happen on the handler's thread.
     */
    private static final int ADD_PUBLIC_CHAT_USERS = 2000;
    private static final int ADD_PRIVATE_CHAT_USERS = 2001;
    private static final int LEAVE_CHAT_USERS = 2002;
    private static final int RECONNECTION_ROOM = 2003;

    /**
     * Created with no Looper argument, so it is bound to the looper of the thread that builds this
     * view.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ADD_PUBLIC_CHAT_USERS:
                    UserInfo addUser = (UserInfo) msg.obj;
                    updateUsers(addUser, ADD_PUBLIC_USER_TYPE);
                    break;
                case ADD_PRIVATE_CHAT_USERS:
                    addUser = (UserInfo) msg.obj;
                    updateUsers(addUser, ADD_PRIVATE_USER_TYPE);
                    break;
                case LEAVE_CHAT_USERS:
                    UserInfo leaveUser = (UserInfo) msg.obj;
                    updateUsers(leaveUser, LEAVE_USER_TYPE);
                    break;
                case RECONNECTION_ROOM:
                    //重连恢复聊天内容
                    updateUsers(null, RECONNECTION_ROOM_TYPE);
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }

        ;
    };

    /**
     * 接收到私聊消息的回调
     */
    @Override
    public void onChatWithPerson(ChatMsg msg) {
        if (msg == null) {
            return;
        }

        // A private message with no self info is logged and dropped entirely, so the sender is not
        // added to mList either.
        UserInfo self = mChatHandle.getSelfInfo();
        if (self == null) {
            GenseeLog.d(TAG + " OnChatWithPersion getselfIno is null");
            return;
        }

        long userId = msg.getSenderId();
        String sSendName = msg.getSender();
        int senderRole = msg.getSenderRole();
        String text = msg.getContent();
        String rich = msg.getRichText();
        int chatId = msg.getChatId();
        GenseeLog.d(TAG + " OnChatWithPersion userId = " + userId
                + " sSendName = " + sSendName + " rich = " + rich + " text = "
                + text);

        // The sender becomes a UserInfo with its id, name and chat id and is moved to index 1 of
        // mList through myHandler.
        UserInfo newUser = new UserInfo(userId, sSendName, -1, chatId);

        myHandler.sendMessage(myHandler.obtainMessage(ADD_PRIVATE_CHAT_USERS,
                newUser));
        PrivateMessage privateMessage = new PrivateMessage();
        privateMessage.setReceiveName(self.getName());
        privateMessage.setReceiveUserId(self.getUserId());
        privateMessage.setRich(rich);
        privateMessage.setText(text);
        privateMessage.setSendUserId(userId);
        privateMessage.setSendUserName(sSendName);
        privateMessage.setTime(Calendar.getInstance().getTimeInMillis());
        privateMessage.setSenderRole(senderRole);
        // The incoming message keeps the server-side message id, which the locally built echoes in
        // onChatToPerson do not set.
        privateMessage.setId(msg.getId());
        mChatImpl.updateMessage(privateMessage);
    }

    /**
     * 发出聊天信息
     */
    public void onChatToPerson(long receiveUserId, String sReceiveName,
                               String text, String rich) {

        // Echoes an outgoing private message with self as sender; it is called from
        // sendPrivateMsg, either directly or after the handle reports success.
        UserInfo self = mChatHandle.getSelfInfo();
        if (self == null) {
            GenseeLog.d(TAG + " OnChatWithPersion getselfIno is null");
            return;
        }

        GenseeLog.d(TAG + " OnChatToPerson " + "receiveUserId = "
                + receiveUserId + " " + "sReceiveName = " + sReceiveName
                + " rich = " + rich + " text = " + text);

        PrivateMessage privateMessage = new PrivateMessage();

        privateMessage.setReceiveName(sReceiveName);
        privateMessage.setReceiveUserId(receiveUserId);
        privateMessage.setRich(rich);
        privateMessage.setText(text);
        privateMessage.setSendUserId(self.getUserId());
        privateMessage.setSendUserName(self.getName());
        privateMessage.setTime(Calendar.getInstance().getTimeInMillis());
        privateMessage.setSenderRole(self.getRole());
        mChatImpl.updateMessage(privateMessage);
    }

    @Override
    public void onChatWithPublic(ChatMsg msg) {
        if (msg == null) {
            return;
        }

        long userId = msg.getSenderId();
        String sSendName = msg.getSender();
        int senderRole = msg.getSenderRole();
        String text = msg.getContent();
        String rich = msg.getRichText();
        int chatId = msg.getChatId();
        // Own messages, including local echoes from sendPublicMsg, do not add self to the target
        // list. This posts before the self check below, so mList can grow even when the message
        // itself is then dropped.
        if (msg.getSenderId() != getSelfId()) {
            UserInfo newUser = new UserInfo(userId, sSendName, -1, chatId);
            myHandler
                    .sendMessage(myHandler.obtainMessage(
                            ADD_PUBLIC_CHAT_USERS, newUser));
        }
        // Without self info the public message is logged and not shown.
        UserInfo self = mChatHandle.getSelfInfo();
        if (self == null) {
            GenseeLog.d(TAG + " OnChatWithPersion getselfIno is null");
            return;
        }
        GenseeLog.d(TAG + " OnChatWithPublic " + "userId = " + userId
                + " sSendName = " + sSendName + " rich = " + rich
                + " text = " + text);

        PublicMessage publicMessage = new PublicMessage();
        publicMessage.setRich(rich);
        publicMessage.setText(text);
        publicMessage.setSendUserId(userId);
        publicMessage.setSendUserName(sSendName);
        publicMessage.setTime(Calendar.getInstance().getTimeInMillis());
        publicMessage.setSenderRole(senderRole);
        publicMessage.setId(msg.getId());
        mChatImpl.updateMessage(publicMessage);
    }

    @Override
    public void onChatcensor(final String type, final String id) {
        // Removal runs on a pool thread. For the user type, id is parsed as a user id and passed
        // with an empty message id; otherwise 0 is passed with id as the message id. Parse or
        // queue errors are swallowed.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (CENSOR_TYPE_USER.equals(type)) {
                        MsgQueue.getIns().removeMsg(Long.parseLong(id), "");
                    } else {
                        MsgQueue.getIns().removeMsg(0, id);
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    public void onPublish(boolean isPlaying) {
        // Publish state changes appear in the chat as system messages.
        onSysmessage(isPlaying ? getPublishPlayingStrId()
                : getPublishPauseStrId());
    }

    @Override
    public void onReconnection() {
        // Routed through myHandler so that mList is trimmed to the placeholder on the handler's
        // thread.
        myHandler.sendMessage(myHandler.obtainMessage(RECONNECTION_ROOM));
    }

    @Override
    public long getSelfId() {
        // Returns -1 when there is no handle or no self info yet; onChatWithPublic compares sender
        // ids against this value.
        UserInfo self = mChatHandle == null ? null : mChatHandle.getSelfInfo();
        return self != null ? self.getUserId() : -1;
    }

    /**
     * Resets both mute flags and releases mChatImpl; mList and the chosen receiver are left
     * unchanged.
     */
    public void release() {
        mChatImpl.release();
        isMute.set(false);
        isRoomMute.set(false);
    }

    // 公聊
    protected class PublicChatLv extends ChatLvView implements
            MsgQueue.OnPublicChatHolderListener {

        private TextView tvQuerySelf;

        @Override
        protected void initView(View view) {
            super.initView(view);
            View headerView = LayoutInflater.from(getContext()).inflate(
                    getChatLvHeadViewId(), null);
            lvChat.addHeaderView(headerView);
            // getChatAdapter is called once for each list, and the outer view listens to both
            // adapters.
            adapter = getChatAdapter(getContext());
            ((AbsChatAdapter) adapter).setOnChatAdapterListener(GSChatView.this);
            lvChat.setAdapter(adapter);

            tvQuerySelf = (TextView) headerView
                    .findViewById(getQuerySelfTvId());

            // Clicks on the header toggle go to the outer onClick, which routes them to select().
            tvQuerySelf.setOnClickListener(GSChatView.this);

            tvQuerySelf.setSelected(false);
        }

        @Override
        protected int getLvId() {
            return getChatLvId();
        }

        @Override
        protected void refresh() {
            // Pulling to refresh asks MsgQueue for fresh messages on a pool thread; the results
            // come back through onPullMsg.
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    MsgQueue.getIns().onMessageFresh();
                }
            });

        }

        @Override
        protected void loadMore() {
            // Loading more runs on a pool thread, and the results come back through onLoadMsg.
            ThreadPool.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    MsgQueue.getIns().onMessageLoadMore();
                }
            });
        }

        @Override
        public boolean isSelfLvBottom() {
            // Returns false while the self list does not exist yet.
            return mSelfChatLv != null && mSelfChatLv.getLvBottom();
        }

        @Override
        public void refreshSelfMsg(final List<AbsChatMessage> msgList,
                                   final boolean bLatest) {
            // Self-only lists are ignored until mSelfChatLv exists.
            if (mSelfChatLv != null) {
                mSelfChatLv.refreshMsg(NEW_SELF_MSG, msgList, bLatest);
            }
        }

        @Override
        public void onPullSelfMsg(final List<AbsChatMessage> msgList,
                                  final boolean bLatest) {
            if (mSelfChatLv != null) {
                mSelfChatLv.refreshMsg(NEW_SELF_REFRESH, msgList,
                        bLatest);
            }
        }

        @Override
        public void onLoadSelfMsg(List<AbsChatMessage> msgList, boolean bLatest) {
            if (mSelfChatLv != null) {
                mSelfChatLv.refreshMsg(NEW_SELF_LOADMORE, msgList,
                        bLatest);
            }
        }

        @Override
        public void onSelfCancelMsg(List<AbsChatMessage> msgList,
                                    boolean bLatest) {
            if (mSelfChatLv != null) {
                mSelfChatLv.refreshMsg(CHAT_CANCEL_SELF_PUB, msgList,
                        bLatest);
            }
        }

        @Override
        public boolean isLvBottom() {
            return getLvBottom();
        }

        @Override
        public void onCancelMsg(List<AbsChatMessage> msgList, boolean bLatest) {
            // Each callback sends the same message-list Message and differs only in its what code.
            refreshMsg(CHAT_CANCEL_PUB, msgList, bLatest);
        }

        @Override
        public void refreshMsg(List<AbsChatMessage> msgList, boolean bLatest) {
            refreshMsg(NEW_MSG, msgList, bLatest);
        }

        @Override
        public void onPullMsg(List<AbsChatMessage> msgList, boolean bLatest) {
            refreshMsg(NEW_REFRESH, msgList, bLatest);

        }

        @Override
        public void onLoadMsg(List<AbsChatMessage> msgList, boolean bLatest) {
            refreshMsg(NEW_LOADMORE, msgList, bLatest);
        }

        /**
         * Packs the list as obj, the update kind as what, and the latest flag under LATEST, then
         * sends it through the handler inherited from ChatLvView.
         */
        private void refreshMsg(int what, List<AbsChatMessage> msgList,
                                boolean bLatest) {
            Message message = new Message();
            message.obj = msgList;
            message.what = what;
            Bundle bundle = new Bundle();
            bundle.putBoolean(LATEST, bLatest);
            message.setData(bundle);
            sendMessage(message);
        }

        /**
         * Left empty, so new-message counts get no handling here.
         */
        @Override
        public void onNewMsgCount(int nMsgCount) {

        }
    }

    /**
     * Self-only message list; its header toggle stays in sync with the public one through
     * select(), and show() toggles its container.
     */
    protected class SelfChatLv extends ChatLvView {

        private TextView tvQuerySelf;
        private RelativeLayout rlQuerySelf;

        @Override
        protected void initView(View view) {
            super.initView(view);
            View headerView = LayoutInflater.from(getContext()).inflate(
                    getChatLvHeadViewId(), null);
            lvChat.addHeaderView(headerView);
            adapter = getChatAdapter(getContext());
            ((AbsChatAdapter) adapter).setOnChatAdapterListener(GSChatView.this);
            lvChat.setAdapter(adapter);

            tvQuerySelf = (TextView) headerView
                    .findViewById(getQuerySelfTvId());
            tvQuerySelf.setOnClickListener(GSChatView.this);

            tvQuerySelf.setSelected(false);

            // rlQuerySelf is the container that show() hides or reveals; it is looked up in the
            // outer view, not in the header.
            rlQuerySelf = (RelativeLayout) view
                    .findViewById(getSelfChatRlId());
        }

        protected void show(boolean bVisible) {
            rlQuerySelf.setVisibility(bVisible ? View.VISIBLE : View.GONE);
        }

        /**
         * Public so PublicChatLv can forward self-only updates into this list's handler.
         */
        public void refreshMsg(int what, List<AbsChatMessage> msgList,
                               boolean bLatest) {
            Message message = new Message();
            message.obj = msgList;
            message.what = what;
            Bundle bundle = new Bundle();
            bundle.putBoolean(LATEST, bLatest);
            message.setData(bundle);
            sendMessage(message);
        }

        @Override
        public void refresh() {
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Uses -1 as the user id when self info is not available yet.
                    UserInfo selfInfo = mChatHandle.getSelfInfo();
                    MsgQueue.getIns().onSelfMessageFresh(
                            selfInfo == null ? -1 : selfInfo.getUserId());
                }
            });
        }

        @Override
        protected void loadMore() {
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    UserInfo selfInfo = mChatHandle.getSelfInfo();
                    // Same as refresh but for older messages; results come back through
                    // PublicChatLv.onLoadSelfMsg.
                    MsgQueue.getIns().onSelfMessageLoadMore(
                            selfInfo == null ? -1 : selfInfo.getUserId());
                }
            });
        }

        @Override
        protected int getLvId() {
            return getSelfChatLvId();
        }
    }

    /**
     * Adds nothing to AbstractChatImpl; it exists only so this view can create an instance for
     * updateMessage and release.
     */
    private class ChatImpl extends AbstractChatImpl {

        public ChatImpl() {

        }
    }

    /**
     * Subclasses supply every resource id, adapter and popup below; initView and the click routing
     * look controls up through these values.
     */
    protected abstract int getRelTipId();

    protected abstract int getTvTipId();

    protected abstract int getChatPublicTvId();

    protected abstract int getQuerySelfTvId();

    protected abstract int getChatLvId();

    protected abstract int getSelfChatLvId();

    protected abstract int getSelfChatRlId();

    protected abstract int getTvChatToId();

    protected abstract int getChatLvHeadViewId();

    /**
     * Called once for each of the two list views.
     */
    protected abstract AbsChatAdapter getChatAdapter(Context context);

    protected abstract int getSendBtnId();

    protected abstract int getExpressionBtnId();

    protected abstract int getChatEditId();

    protected abstract int getExpressionLyId();

    protected abstract int getExpressionIndexLyId();

    protected abstract int getExpressionIndexSelectIvId();

    protected abstract int getExpressionIndexUnSelectIvId();

    protected abstract int getExpressionVpId();

    protected abstract int getExpressionPagerId();

    protected abstract int getExpressionGvId();

    /**
     * Called for each page view with that page's first icon index (a multiple of 18) and a count
     * of 18.
     */
    protected abstract AbsGridViewAvatarAdapter getGvAvatarAdapter(
            Context context, SelectAvatarInterface clickListener, int start,
            int count);

    /**
     * Called from initView and again from selectChatTo when the popup is null; receives mList and
     * this view as the selection listener.
     */
    protected abstract AbsChatToPopView createChatToPopView(
            View parent, AbsChatToPopView.InterfaceSelarctorName listener, List<UserInfo> list);

    protected abstract int getSendMsgNotNullId();

    protected abstract int getSelfInfoNullId();

    protected abstract int getChatToSelfStrId();

    protected abstract int getChatDisableStrId();

    protected abstract int getChatEnableStrId();

    protected abstract int getPublishPlayingStrId();

    protected abstract int getPublishPauseStrId();

    protected abstract int getRelTipStrId();
}
