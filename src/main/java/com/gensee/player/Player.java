/*
 * Connects a viewer to a live room and relays everything the room reports to the app's listeners
 * and views. join() stores the play listener and starts a login request; its result drives
 * joinRoom(), which sets up the chat and Q&A message stores and the player environment, then tells
 * the native player to join. Room events come back through one native callback object, which
 * passes each event to whichever play, chat, Q&A or vote listener is currently set. Outgoing chat,
 * questions, votes, media controls and rate switches go to the same native player. release() tears
 * down views, message stores and listeners before releasing the native player.
 */
package com.gensee.player;

import android.content.Context;

import com.gensee.common.PlayerEnv;
import com.gensee.db.PlayerChatDataBaseManager;
import com.gensee.db.PlayerQaDataBaseManager;
import com.gensee.entity.ChatMsg;
import com.gensee.entity.InitParam;
import com.gensee.entity.LoginResEntity;
import com.gensee.entity.PayInfo;
import com.gensee.entity.PingEntity;
import com.gensee.entity.Reward;
import com.gensee.entity.RewardResult;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.holder.qa.impl.QaMsgQueue;
import com.gensee.media.AVConfig;
import com.gensee.media.IVideoIndication;
import com.gensee.net.AbsRtAction;
import com.gensee.net.RtmpReq;
import com.gensee.pdu.GSDocView;
import com.gensee.routine.UserInfo;
import com.gensee.taskret.OnTaskRet;
import com.gensee.utils.FileUtil;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.StringUtil;
import com.gensee.videoparam.VideoParam;
import com.gensee.view.GSChatView;
import com.gensee.view.GSDocViewGx;
import com.gensee.view.GSQaView;
import com.gensee.view.GSVoteView;
import com.gensee.view.ILocalVideoView;
import com.gensee.vote.OnVoteListener;
import com.gensee.vote.VotePlayerGroup;

import java.util.HashMap;
import java.util.List;

/**
 * Chat, Q&A and vote views receive this object as their module handle, so their send actions come
 * back through the interface methods implemented here.
 */
public class Player implements IPlayerChat, IPlayerQA, IPlayerVote {
    protected final static String TAG = "Player";
    private GSChatView mChatView;
    private GSQaView mQaView;
    private OnPlayListener mListener;
    private OnQaListener mQaListener;
    private OnChatListener onChatListener;
    private OnVoteListener voteCallback;

    /**
     * Login request for the current join; each new join or leave detaches its callback so a stale
     * login result cannot start joinRoom.
     */
    private RtmpReq req;
    /**
     * Set in joinRoom from the login result; read later for the audio codec, vote stamping and
     * reward orders, and null until a login succeeds.
     */
    private LoginResEntity loginEntity;
    /**
     * Built only after the player environment starts successfully, so question() and voteSubmit()
     * do nothing while it is still null.
     */
    private UserInfo selfInfo;
    /**
     * Rate the native join starts with; switchRate() compares against it and release() resets it
     * to normal.
     */
    private VideoRate rate = VideoRate.RATE_NORMAL;
    private NativePlayer mPlayer;
    /**
     * Single callback handed to the native join; every method checks its target listener for null
     * first, so events arriving before setup or after release are dropped.
     */
    private NativePlayer.OnNativeListener nativeCallback = new NativePlayer.OnNativeListener() {

        @Override
        public void onUserUpdate(UserInfo userInfo) {
            // The play listener hears of the change before the chat view refreshes its target list
            // with the user still present (false).
            if (mListener != null) {
                mListener.onUserUpdate(userInfo);
            }

            if (null != mChatView) {
                mChatView.updateChatTarget(userInfo, false);
            }
        }

        @Override
        public void onUserLeave(UserInfo userInfo) {
            // Here the chat view drops the user (true) before the play listener is told.
            if (null != mChatView) {
                mChatView.updateChatTarget(userInfo, true);
            }
            if (mListener != null) {
                mListener.onUserLeave(userInfo);
            }
        }

        @Override
        public void onUserJoin(UserInfo userInfo) {
            if (mListener != null) {
                mListener.onUserJoin(userInfo);
            }
        }

        @Override
        public void onRosterTotal(int total) {
            if (mListener != null) {
                mListener.onRosterTotal(total);
            }
        }

        @Override
        public void onReconnecting() {
            GenseeLog.d(TAG, "onReconnecting");
            // Q&A queue contents are released before listeners hear of the reconnect, so the views
            // rebuild from what arrives after reconnecting.
            QaMsgQueue.getIns().release();
            if (mListener != null) {
                mListener.onReconnecting();
            }

            if (null != onChatListener) {
                onChatListener.onReconnection();
            }
        }

        @Override
        public void onLeave(int reason) {
            GenseeLog.d(TAG, "onLeave reason = " + reason);
            if (mListener != null) {
                mListener.onLeave(reason);
            }
        }

        @Override
        public void onJoin(int result) {
            GenseeLog.d(TAG, "onJoin result = " + result);
            if (mListener != null) {
                mListener.onJoin(result);
            }
        }

        @Override
        public void onErr(int errCode) {
            GenseeLog.d(TAG, "onErr errCode = " + errCode);
            if (mListener != null) {
                mListener.onErr(errCode);
            }
        }

        @Override
        public void onCaching(boolean isCaching) {
            GenseeLog.d(TAG, "onCaching isCaching = " + isCaching);
            if (mListener != null) {
                mListener.onCaching(isCaching);
            }
        }

        @Override
        public void onQa(String questionId, String question, String questionOwner, String answerId, String answer, String answerOwner,
                         int questionTime, int answerTime, long qaOwnerId, boolean bCancel) {
            if (mQaListener != null) {

                if (!StringUtil.isEmpty(questionId)) {
                    HashMap<String, Long> cache = getQaCache();
                    // 自己已缓存的未回答提问，不再重复回调
                    boolean needIgnore = (!bCancel && qaOwnerId == selfInfo.getId() && answerTime <= 0 && StringUtil.isEmpty(answer));
                    // Worked case: question("q1", ...) caches q1 with our own id; when the room
                    // echoes q1 back with our id, answerTime 0 and no answer, it is dropped here;
                    // a later update of q1 with answerTime > 0 or an answer passes through.
                    if (needIgnore && cache.containsKey(questionId)) {
                        return;
                    }

                    // An owner id of 0 is replaced by the id cached for this question, so
                    // listeners see who asked. If the id was never cached, it stays 0.
                    if (qaOwnerId == 0l) {
                        if (cache.containsKey(questionId)) {
                            qaOwnerId = cache.get(questionId);
                        }
                    } else {
                        // A non-zero owner id always overwrites the cached one, so the latest
                        // report for a question wins.
                        cache.put(questionId, qaOwnerId);
                    }
                }
                mQaListener.onQa(questionId, question, questionOwner, answerId, answer, answerOwner,
                        questionTime, answerTime, qaOwnerId, bCancel);
            }
        }

        @Override
        public void OnChatWithPersion(ChatMsg msg) {
            if (null != onChatListener) {
                onChatListener.onChatWithPerson(msg);
            }
        }

        @Override
        public void OnChatWithPublic(ChatMsg msg) {
            if (null != onChatListener) {
                onChatListener.onChatWithPublic(msg);
            }
        }

        @Override
        public void onMute(boolean mute) {
            // One mute flag applies to both chat and Q&A listeners.
            if (null != onChatListener) {
                onChatListener.onMute(mute);
            }
            if (mQaListener != null) {
                mQaListener.onQaMute(mute);
            }
        }

        @Override
        public void onVotePublish(VotePlayerGroup voteGroup) {
            GenseeLog.d(TAG, "onVotePublish voteGroup=" + voteGroup);
            if (voteCallback != null) {
                voteCallback.onVotePublish(voteGroup);
            }
        }

        @Override
        public void onVotePublishResult(VotePlayerGroup voteGroup) {
            GenseeLog.d(TAG, "onVotePublishResult voteGroup=" + voteGroup);
            if (voteCallback != null) {
                voteCallback.onVotePublishResult(voteGroup);
            }
        }

        @Override
        public void onDocSwitch(int pos, String name) {
            if (mListener != null) {
                mListener.onDocSwitch(pos, name);
            }
        }

        @Override
        public void onVideoBegin() {
            if (mListener != null) {
                mListener.onVideoBegin();
            }
        }

        @Override
        public void onVideoEnd() {
            if (mListener != null) {
                mListener.onVideoEnd();
            }
        }

        @Override
        public void onVideoSize(int width, int height, boolean isAs) {
            if (mListener != null) {
                mListener.onVideoSize(width, height, isAs);
            }
        }

        @Override
        public void onAudioLevel(int fLevel) {
            if (mListener != null) {
                mListener.onAudioLevel(fLevel);
            }
        }

        @Override
        public void onChatEnable(boolean isEnable) {
            if (onChatListener != null) {
                // Room-level enable is turned into its inverse, a room-mute flag, for the chat
                // listener; Q&A below does the same.
                onChatListener.onRoomMute(!isEnable);
            }
        }

        @Override
        public void onQaEnable(boolean isEnable) {
            if (mQaListener != null) {
                mQaListener.onRoomMute(!isEnable);
            }
        }

        @Override
        public void onPublish(boolean isPublish) {
            if (mListener != null) {
                mListener.onPublish(isPublish);
            }
            if (onChatListener != null) {
                onChatListener.onPublish(isPublish);
            }
        }

        @Override
        public void onSubject(String subject) {
            if (mListener != null) {
                mListener.onSubject(subject);
            }
        }

        @Override
        public void onPageSize(int pos, int width, int height) {
            if (mListener != null) {
                mListener.onPageSize(pos, width, height);
            }
        }

        @Override
        public void onPublicMsg(long userId, String userName) {
            if (mListener != null) {
                mListener.onPublicMsg(userId, userName);
            }
        }

        @Override
        public void onInvite(int type, boolean isOk) {
            if (mListener != null) {
                mListener.onInvite(type, isOk);
            }
        }

        @Override
        public void onMicNotify(int flag) {
            if (mListener != null) {
                mListener.onMicNotify(flag);
            }
        }

        @Override
        public void onCameraNotify(int flag) {
            if (mListener != null) {
                mListener.onCameraNotify(flag);
            }
        }

        @Override
        public void onLiveText(String language, String text) {
            if (mListener != null) {
                mListener.onLiveText(language, text);
            }
        }

        @Override
        public void onRollcall(int type) {
            if (mListener != null) {
                mListener.onRollcall(type);
            }

        }

        @Override
        public void onLottery(int lotteryType, String lotteryId) {
            if (mListener != null) {
                mListener.onLottery(lotteryType, lotteryId);
            }

        }

        // The server list reaches the play listener from the login result in initWithParam, not
        // from here.
        @Override
        public void onIdcList(List<PingEntity> idcs) {
        }

        @Override
        public void onFileShare(int shareType, String url, String desc) {
            if (mListener != null) {
                mListener.onFileShare(shareType, url, desc);
            }

        }

        @Override
        public void onFileShareDl(int ret, String url, String fileFullPath) {
            if (mListener != null) {
                mListener.onFileShareDl(ret, url, fileFullPath);
            }
        }

        @Override
        public void onScreenStatus(boolean isAs) {
            if (mListener != null) {
                mListener.onScreenStatus(isAs);
            }
        }

        @Override
        public void onModuleFocus(int type) {
            if (mListener != null) {
                mListener.onModuleFocus(type);
            }
        }

        @Override
        public void onThirdVote(String url) {
            if (mListener != null) {
                mListener.onThirdVote(url);
            }
        }

        @Override
        public void onRedBagTip(RewardResult reward) {
            if (mListener != null) {
                mListener.onRedBagTip(reward);
            }
        }

        @Override
        public String getAudioCodec() {
            // Returns an empty string when no login result has been stored yet.
            LoginResEntity tmpEntity = loginEntity;
            return tmpEntity != null ? loginEntity.getAudioCodec() : "";
        }

        // Payment start is reported to the play listener by reward(), and payment availability by
        // the login callback, so these two native events are not forwarded.
        @Override
        public void onGotoPay(PayInfo payInfo) {

        }

        @Override
        public void onRewordEnable(boolean isAliPaySupport, boolean isWetChatSupport) {

        }

        @Override
        public void onChatcensor(String senderId, String receiverId) {
            if (null != onChatListener) {
                onChatListener.onChatcensor(senderId, receiverId);
            }
        }

        @Override
        public void onGetUserInfo(UserInfo[] infos) {
            if (mListener != null) {
                mListener.onGetUserInfo(infos);
            }
        }
    };

    /**
     * The native player exists from construction, so views and idc settings can be attached before
     * join().
     */
    public Player() {
        mPlayer = new NativePlayer();
    }

    /**
     * 视频显示控件
     *
     * @param videoView 视频显示控件
     */
    public void setGSVideoView(IVideoIndication videoView) {
        mPlayer.setGSVideoView(videoView);
    }

    public void setGSDocView(GSDocView docView) {
        mPlayer.setGSDocView(docView);
    }

    public void setGSDocViewGx(GSDocViewGx docViewGx) {
        mPlayer.setGSDocViewGx(docViewGx);
    }

    /**
     * 设置{@link GSChatView}
     */
    public void setGSChatView(GSChatView v) {
        // A null view is ignored; a non-null one replaces any previous chat view and chat listener
        // and is kept so release() can free it.
        if (null != v) {
            mChatView = v;
            setOnChatListener(v);
            v.setModuleHandle(this);
        }
    }

    /**
     * 设置{@link GSVoteView}
     */
    public void setGSVoteView(GSVoteView v) {
        // The vote view becomes the vote listener but is not stored, so release() only clears the
        // listener reference.
        if (null != v) {
            setOnVoteListener(v);
            v.setModuleHandle(this);
        }
    }

    /**
     * 设置{@link GSQaView}
     */
    public void setGSQaView(GSQaView qaView) {
        if (null != qaView) {
            // Kept for release(), and set as the Q&A listener, replacing any earlier one.
            mQaView = qaView;
            qaView.setModuleHandle(this);
            setOnQaListener(qaView);
        }
    }

    /**
     * 获取当前播放使用直播服务商的idc
     *
     * @return idc
     */
    public String getCurIdc() {
        return mPlayer.getIdcId();
    }

    /**
     * 设置使用直播服务商的idc相应的资源
     *
     * @param idc      直播网络服务商id
     * @param taskRet  设置结果
     */
    public boolean setIdcId(String idc, OnTaskRet taskRet) {
        return mPlayer.setIdcId(idc, taskRet);
    }

    /**
     * 设置{@link OnQaListener}回调
     */
    public void setOnQaListener(OnQaListener qaListener) {
        this.mQaListener = qaListener;
    }

    /**
     * 设置{@link OnChatListener}回调
     */
    public void setOnChatListener(OnChatListener onChatListener) {
        this.onChatListener = onChatListener;
    }

    /**
     * 设置{@link OnVoteListener}回调
     */
    public void setOnVoteListener(OnVoteListener voteListener) {
        this.voteCallback = voteListener;
    }

    /**
     * 进入直播间
     *
     * @param initParam  进入直播间信息,详见{@link InitParam}
     * @param l          回调
     */
    public void join(Context context, InitParam initParam, OnPlayListener l) {
        // Without a context nothing is stored and the listener is never called.
        if (context == null) {
            GenseeLog.w(TAG, "join context = null");
            return;
        }
        // The listener is stored before login starts, so login errors and the join result reach
        // it.
        this.mListener = l;
        initWithParam(context, initParam);
    }

    /**
     * Binds new chat and Q&A database managers to the shared message queues; runs on every
     * joinRoom.
     */
    private void initDB(Context context) {
        PlayerChatDataBaseManager chatdbManager = new PlayerChatDataBaseManager(context);
        PlayerQaDataBaseManager dbManager = new PlayerQaDataBaseManager(context);
        MsgQueue.getIns().initMsgDbHelper(chatdbManager);
        QaMsgQueue.getIns().initMsgDbHelper(dbManager);
    }

    protected void initWithParam(final Context context, InitParam initParam) {
        // Detaching the earlier request keeps its pending result from triggering a second
        // joinRoom.
        if (req != null) {
            req.setCallback(null);
        }

        req = new RtmpReq(context, new RtmpReq.Callback() {

            @Override
            public void onResult(LoginResEntity result) {
                if (mListener != null) {
                    mListener.onIdcList(result.getPingArray());
                    String payNotifyUrl = result.getPayNotifyUrl();
                    // noNotifyUrl is true when the pay notify URL is empty, and then both payment
                    // options are reported as unsupported whatever the login result says.
                    boolean noNotifyUrl = StringUtil.isEmpty(payNotifyUrl);
                    mListener.onRewordEnable(noNotifyUrl ? false : result.isAliPaySupport(), noNotifyUrl ? false : result.isWxPaySupport());
                }
                // The room is joined whether or not a play listener is set.
                joinRoom(context, result);
            }

            @Override
            public void onErr(int err) {
                if (mListener != null) {
                    mListener.onErr(err);
                }
            }
        });

        //player仅以观众身份加入
        req.setbAttendeeOnly(true);

        // Login runs asynchronously; onResult or onErr above receives the outcome.
        req.initWithGensee(initParam);
    }

    /**
     * 离开直播间
     */
    public void leave() {
        // Detaching the login callback keeps a login still in flight from joining after leave; the
        // native leave result is ignored.
        if (req != null) {
            req.setCallback(null);
        }
        mPlayer.leave(new OnTaskRet() {

            @Override
            public void onTaskRet(boolean isOk, int id, String desc) {
            }
        });
    }

    /**
     * 释放播放器以及聊天、问答相关资源
     */
    public void release(Context context) {
        // Views are released before the message queues they display are cleared.
        if (null != mChatView) {
            mChatView.release();
            mChatView = null;
        }

        if (null != mQaView) {
            mQaView.release();
            mQaView = null;
        }

        MsgQueue.getIns().clear();
        MsgQueue.getIns().closedb();
        // The chat queue closes its database before the file is deleted; the Q&A database file is
        // deleted after its queue is cleared.
        context.deleteDatabase("GsPlayerChat.db");

        QaMsgQueue.getIns().clear();
        context.deleteDatabase("GsPlayerQa.db");

        // Nulling every listener makes later native callbacks no-ops, since each one checks for
        // null.
        mQaListener = null;
        onChatListener = null;
        voteCallback = null;
        mListener = null;
        rate = VideoRate.RATE_NORMAL;
        if (mQaMap != null) {
            mQaMap.clear();
        }

        // The native player is released last, after all Java-side state has been reset.
        mPlayer.release(null);
    }

    /**
     * Parses a decimal string, returning 0 when parsing fails, null included; "7" gives 7, "abc"
     * gives 0.
     */
    private int getIntValue(String serviceTypeString) {
        int ret = 0;
        try {
            ret = Integer.valueOf(serviceTypeString);
        } catch (Exception e) {
            GenseeLog.w(e.toString());
        }
        return ret;
    }

    // 将alb地址转换为http地址，并去掉端口
    private String getHttpAlbAddr(String alb) {
        if (alb != null) {
            String head = "";
            if (alb.contains("tcp://")) {
                alb = alb.substring(alb.indexOf("tcp://")
                        + "tcp://".length());
                head = "http://";
            } else if (alb.contains("http://")) {
                alb = alb.substring(alb.indexOf("http://")
                        + "http://".length());
                head = "http://";
            }

            if (alb != null) {
                int index = alb.indexOf(':');
                // Only a colon after the first character cuts the string, so anything from the
                // colon on, path included, is dropped.
                if (index > 0) {
                    alb = alb.substring(0, index);
                }
            }
            alb = head + alb;
        }
        return alb;
    }

    protected void joinRoom(final Context context, final LoginResEntity lEntity) {
        // A missing login result is reported as join result -2 and nothing is set up.
        if (lEntity == null) {
            if (mListener != null) {
                mListener.onJoin(-2);
            }
            GenseeLog.w("joinRoom the info is null");
            return;
        }

        // The application context, not the caller's, is what the message stores and the cache
        // directory receive.
        final Context appCtx = context.getApplicationContext();

        initDB(appCtx);

        // Stored before the environment starts, so getAudioCodec and reward can see it even if
        // that start fails.
        loginEntity = lEntity;
        int serviceType = getIntValue(loginEntity.getServicetype());
        int sampleRate = AVConfig.getSampleRate(context);
        // Environment start is asynchronous; only on success is the native join issued, and
        // failure is reported as join result 8.
        PlayerEnv.init(false, serviceType, sampleRate, null, new OnTaskRet() {

            @Override
            public void onTaskRet(boolean isOk, int id, String desc) {
                if (isOk) {
                    if (mListener != null) {
                        mListener.onSubject(lEntity.getWebcastSubject());
                    }

                    // Site id arrives as a long and is narrowed to int for the native join.
                    int siteId = (int) lEntity.getSiteId();
                    long userId = lEntity.getUserId();
                    String subject = lEntity.getWebcastSubject();
                    String albAddress = lEntity.getAlbServer();
                    albAddress = getHttpAlbAddr(albAddress);
                    int serviceType = getIntValue(lEntity.getServicetype());
                    String confId = lEntity.getWebcastId();
                    String nickName = lEntity.getNickName();
                    String userData = lEntity.getUserData();
                    if (userData == null) {
                        userData = "";
                    }
                    String cachDir = FileUtil.getCachDir(appCtx, "rtmpplayer");
                    // selfInfo is assigned just before the native join, so question() and
                    // voteSubmit() become usable from this point.
                    selfInfo = new UserInfo(userId, nickName, 16, -1);

                    GenseeLog.d(TAG, "join room confId = " + confId + " cachDir = " + cachDir);

                    // The rate chosen before joining, or normal after a release, is the starting
                    // quality.
                    mPlayer.join(siteId, userId, nickName, albAddress, serviceType, confId, subject, userData, nativeCallback, cachDir, lEntity.isHttpMode(), rate.getValue());
                } else {
                    if (mListener != null) {
                        mListener.onJoin(8);
                    }
                }
            }
        });
    }

    @Override
    public UserInfo getSelfInfo() {
        return this.selfInfo;
    }

    @Override
    public void voteSubmit(VotePlayerGroup voteGroup) {
        // Voting before joining does nothing and reports nothing.
        if (voteGroup == null || selfInfo == null)
            return;

        int retCode = 0;
        // A forced vote needs every item answered (code 1 otherwise); an optional vote needs at
        // least one answer (code 2 otherwise). Non-zero codes are only reported to the vote
        // listener, and nothing is sent.
        if (voteGroup.isM_bForce()) {
            if (!voteGroup.haveAllAnswer()) {
                retCode = 1;
            }
        } else {
            if (!voteGroup.haveAnswer()) {
                retCode = 2;
            }
        }

        if (retCode != 0) {
            if (voteCallback != null) {
                voteCallback.onVoteSubmitRet(retCode);
            }
        } else {
            if (mPlayer == null) {
                return;
            }

            // The group is stamped with the site and webcast ids from the login result before
            // submission.
            if (loginEntity != null) {
                voteGroup.setSiteId(String.valueOf(loginEntity.getSiteId()));
                voteGroup.setConfId(loginEntity.getWebcastId());
            }
            mPlayer.voteSubmit(voteGroup, selfInfo.getUserId(), selfInfo.getName(), null);
        }
    }

    private HashMap<String, Long> mQaMap;

    /**
     * Created on first use and shared by question() and the native onQa callback; release()
     * empties it.
     */
    private HashMap<String, Long> getQaCache() {
        if (mQaMap == null) {
            mQaMap = new HashMap<String, Long>(1);
        }
        return mQaMap;
    }

    @Override
    public boolean question(String clientQuestionId, String question) {
        if (StringUtil.isEmpty(clientQuestionId) || StringUtil.isEmpty(question) || selfInfo == null) {
            return false;
        }
        HashMap<String, Long> cache = getQaCache();
        // Our own id is cached before sending, so onQa can recognize the echoed question and fill
        // in a missing owner id.
        cache.put(clientQuestionId, selfInfo.getId());
        return mPlayer.question(clientQuestionId, question, null);
    }

    /**
     * Receiver id 0 is what chatToPublic passes for public chat.
     */
    private boolean chat(String content, String richText, int receiverId, String sentId,
                         OnTaskRet callback) {
        return mPlayer.chat(content, richText, receiverId, sentId, callback);
    }

    /**
     * 向某人发送文本
     *
     * @param msg      消息
     * @param taskRet  {@link OnTaskRet}
     */
    @Override
    public boolean chatToPersion(ChatMsg msg, OnTaskRet taskRet) {
        // Private messages must pass isPriValid; invalid ones are logged and rejected without a
        // native call.
        if (msg == null || !msg.isPriValid()) {
            GenseeLog.w(TAG, "chatToPersion msg is not valid msg " + msg);
            return false;
        }
        int receiverChatId = msg.getChatId();
        String content = msg.getContent();
        String richText = msg.getRichText();
        String id = msg.getId();
        return this.chat(content, richText, receiverChatId, id, taskRet);
    }

    /**
     * 向所有人发送文本
     *
     * @param msg      消息
     * @param taskRet  {@link OnTaskRet}
     */
    @Override
    public boolean chatToPublic(ChatMsg msg, OnTaskRet taskRet) {
        boolean ret = false;
        if (msg == null || !msg.isPubValid()) {
            GenseeLog.w(TAG, "chatToPublic msg is not valid msg " + msg);
        } else {
            String content = msg.getContent();
            String richText = msg.getRichText();
            String id = msg.getId();
            // Receiver 0 marks a public message.
            ret = this.chat(content, richText, 0, id, taskRet);
        }
        return ret;
    }

    /**
     * 设置是否关闭接收音频
     */
    public void audioSet(boolean close) {
        mPlayer.closeAudio(close, null);
    }

    /**
     * 设置是否关闭视频
     */
    public void videoSet(boolean close) {
        mPlayer.closeVideo(close, null);
    }

    /**
     * 设置本地视频采集后的显示控件
     */
    public void setLocalVideoView(ILocalVideoView localVideoView) {
        mPlayer.setLocalVideoView(localVideoView);
    }

    /**
     * 打开摄像头
     */
    public boolean openCamera(Context context, boolean bOpen, OnTaskRet task) {
        return mPlayer.openCamera(context, bOpen, task);
    }

    /**
     * 打开麦克风
     */
    public boolean openMic(Context context, boolean bOpen, OnTaskRet task) {
        return mPlayer.openMic(context, bOpen, task);
    }

    /**
     * 处理邀请
     */
    public boolean inviteAck(int rollType, boolean bAccept, OnTaskRet task) {
        return mPlayer.handleInvite(rollType, bAccept, task);
    }

    /**
     * 处理点名
     */
    public boolean rollCallAck(boolean bAttended, OnTaskRet task) {
        return mPlayer.handleRollCall(bAttended, task);
    }

    /**
     * 举手
     */
    public boolean handUp(boolean hand, OnTaskRet taskRet) {
        return mPlayer.handUp(hand, taskRet);
    }

    /**
     * 下载文件
     */
    public boolean downloadShareFile(String downloadUrl, String fileFullPath,
                                     OnTaskRet task) {
        return mPlayer.dlFileShare(downloadUrl, fileFullPath, task);
    }

    /**
     * 切换视频质量
     *
     * @param rate     视频质量
     * @param taskRet  任务回调
     */
    public boolean switchRate(VideoRate rate, OnTaskRet taskRet) {
        GenseeLog.d(TAG, "switchRate rate = " + rate.getValue());
        // Requesting the current rate returns false without a native call.
        if (rate == this.rate) {
            GenseeLog.w(TAG, "switchRate rate = old = " + rate.getValue());
            return false;
        }
        // The new rate is stored before the native call, so it stays recorded even if that call
        // returns false.
        this.rate = rate;
        return mPlayer.switchRate(rate.getValue(), taskRet);
    }

    public int onVideoData(byte[] datas, VideoParam param) {
        return mPlayer.sendVideo(datas, param);
    }

    public boolean reward(Reward reward) {
        boolean result = false;
        if (reward == null) {
            return result;
        }
        final LoginResEntity entity = loginEntity;
        final int money = reward.getMoney();
        GenseeLog.d(TAG, "reward money = " + reward);
        // Amounts of zero or less, or having no login result yet, end here with false.
        if ((money <= 0 && money <= Integer.MAX_VALUE) || entity == null) {
            GenseeLog.w(TAG, "reward:money is invalid or you are not join the live room");
        } else if (StringUtil.isEmpty(entity.getPayNotifyUrl()) || !entity.isAliPaySupport()) {
            GenseeLog.w(TAG, "reward alipay is not support,Asking for help from sales!");
        } else {
            new AbsRtAction(null) {
                public void get() {
                    // Request shape:
                    // <payNotifyUrl>/newOrder?siteid=..&confid=..&servicetype=..&alb=..&userid=..&username=..&comment=..&tippaytype=..&agenttype=appsdk&amount=..&expire=..&desc=..;
                    // only the name, comment and description are URL-encoded.
                    String urlstr =
                            entity.getPayNotifyUrl() + "/newOrder";
                    StringBuilder urlbuffer = new StringBuilder(urlstr);
                    urlbuffer.append('?');
                    urlbuffer.append("siteid=").append(entity.getSiteId());
                    urlbuffer.append("&confid=").append(entity.getWebcastId());
                    urlbuffer.append("&servicetype=")
                            .append(entity.getServicetype());
                    urlbuffer.append("&alb=")
                            .append(getHttpAlbAddr(entity.getAlbServer()));
                    urlbuffer.append("&userid=").append(entity.getUserId());
                    urlbuffer.append("&username=").append(urlEncode(entity.getNickName()));
                    urlbuffer.append("&comment=").append(urlEncode(reward.getComment()));
                    urlbuffer.append("&tippaytype=").append(reward.getPayType().getValue());
                    urlbuffer.append("&agenttype=").append("appsdk");
                    urlbuffer.append("&amount=").append(money);
                    urlbuffer.append("&expire=").append(reward.getExpire());
                    urlbuffer.append("&desc=").append(urlEncode(reward.getDesc()));

                    doGetRequest(urlbuffer.toString(),
                            new Response() {
                                @Override
                                public void onRes(String res) {
                                    // The response body is parsed into a PayInfo and handed to the
                                    // play listener's onGotoPay.
                                    pay(PayInfo.build(res));
                                }

                                @Override
                                public void onConnectError(int err,
                                                           String str) {
                                    // A connection error still reaches onGotoPay, with null
                                    // payment info.
                                    pay(null);
                                }

                                private void pay(PayInfo payInfo) {
                                    if (mListener != null) {
                                        mListener.onGotoPay(payInfo);
                                    }
                                }
                            });
                }
            }.get();
            // True means the order request was issued, not that payment succeeded; the outcome
            // arrives through onGotoPay.
            result = true;
        }
        return result;
    }

    public boolean getUserInfoById(long[] userIds, OnTaskRet task) {
        return mPlayer.getUserInfoById(userIds, task);
    }
}
