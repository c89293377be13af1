/*
 * Runs a single shared live-stream player that logs a user into a room and relays player events to
 * a UI Handler. join hands this object to the base Player as its listener. The overridden
 * initWithParam builds an RtmpReq whose callbacks decide among logging in, asking the LoginTry
 * listener for more input, or retrying once with the other service type. Player callbacks then
 * become Handler messages whose what is a PlayerEvent code. The Handler must be set before events
 * arrive.
 */
package com.gensee.gtv.core;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.gensee.common.ServiceType;
import com.gensee.entity.AccessResEntity;
import com.gensee.entity.InitParam;
import com.gensee.entity.LoginResEntity;
import com.gensee.entity.PayInfo;
import com.gensee.entity.PingEntity;
import com.gensee.entity.RewardResult;
import com.gensee.gtv.app.GtvSharePreference;
import com.gensee.net.RtmpReq;
import com.gensee.player.OnPlayListener;
import com.gensee.player.Player;
import com.gensee.routine.UserInfo;
import com.gensee.utils.GenseeLog;

import java.util.List;

public class GtvPlayer extends Player implements OnPlayListener {

    /**
     * Target of every forwarded event; sendMessage dereferences it without a check, so setHandler
     * must run before the first forwarding callback fires.
     */
    private Handler mHandler;
    private RtmpReq req;
    /**
     * Receives the outcome of the access and login flow; every use is null-checked, so with no
     * listener the results are simply dropped.
     */
    private GtvPlayer.LoginTry loginTryListener;

    /**
     * Shared between initWithParam and the RtmpReq error callback: true allows one retry with the
     * switched service type, and it is re-armed only when a new room number arrives.
     */
    private final boolean[] isFirstAttempt = new boolean[]{true};

    /**
     * Remembers the last room number seen, so that repeated calls for the same room keep the retry
     * flag already spent.
     */
    private InitParam lastParam = new InitParam();

    /**
     * The instance lives in the holder class CreatePlayer, so every caller gets the same player.
     */
    public static GtvPlayer getIns() {
        return GtvPlayer.CreatePlayer.gtvPlayer;
    }

    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    /**
     * Passes this object as the OnPlayListener, so the callbacks below receive the player's
     * events.
     */
    public void join(Context mContext, InitParam param) {
        super.join(mContext, param, this);
    }

    /**
     * Builds a fresh RtmpReq for each call, replacing the previous one, and starts the access
     * check with param. The retry path calls this method again with the same param object after
     * changing its service type.
     */
    @Override
    protected void initWithParam(final Context mContext, final InitParam param) {
        // A null number, or one equal to the last, leaves the flag as is. For example, a second
        // attempt at room "123" after its retry has been used reports an error code 0 straight to
        // the listener.
        if (param.getNumber() != null && !param.getNumber().equals(this.lastParam.getNumber())) {
            this.lastParam = param;
            this.isFirstAttempt[0] = true;
        }
        this.req = new RtmpReq(mContext, new RtmpReq.Callback() {
            @Override
            public void onResult(LoginResEntity loginResEntity) {
                if (loginTryListener != null) {
                    String service = loginResEntity.getServicetype();

                    // Records 0 when the service type string is "0" and 1 for any other value.
                    // This happens only while a listener is set, just before trySuccessed.
                    GtvSharePreference.getInsSP().edit()
                            .putInt("LOGIN_SERVICE", service.equals("0") ? 0 : 1)
                            .apply();


                    loginTryListener.trySuccessed(loginResEntity);
                }
            }

            @Override
            public void onErr(int errCode) {
                GenseeLog.d("Player", "onErr errCode = " + errCode);
                // 首次失败时切换站点类型重试一次
                if (errCode == 0 && isFirstAttempt[0]) {
                    isFirstAttempt[0] = false;
                    // Example: a WEBCAST param that fails with code 0 is retried as TRAINING. If
                    // that also fails, the flag is now false, so failingTry(0) is called. A
                    // nonzero code never retries.
                    param.setServiceType(ServiceType.TRAINING == param.getServiceType() ? ServiceType.WEBCAST : ServiceType.TRAINING);
                    initWithParam(mContext, param);
                } else if (loginTryListener != null) {
                    loginTryListener.failingTry(errCode);
                }
            }
        }) {
            // 缺少口令或登录信息时交由监听者补充
            @Override
            protected boolean onAccessResult(AccessResEntity accessResEntity) {
                // A null entity does nothing and falls through to return false.
                if (accessResEntity != null) {
                    // Watchword "1" means the room needs a join password. It is handed to the
                    // listener only when param has none (null or empty).
                    if (accessResEntity.getWatchword().equals("1")
                            && (param.getJoinPwd() == null || "".equals(param.getJoinPwd()))) {
                        if (loginTryListener != null) {
                            loginTryListener.needLoginStep2(param, accessResEntity);
                        }
                    } else {
                        // Logs in directly when the room needs no login, or when both the account
                        // and the password are non-null and non-empty. Otherwise the listener is
                        // asked for them.
                        if (!accessResEntity.isNeedLogin() || param.getLoginAccount() != null && param.getLoginPwd() != null
                                && !param.getLoginAccount().isEmpty() && !param.getLoginPwd().isEmpty()) {
                            login(accessResEntity, param);
                            return false;
                        }

                        if (loginTryListener != null) {
                            loginTryListener.needLoginStep2(param, accessResEntity);
                        }
                    }
                }
                // Every path returns false, including after login has been called.
                return false;
            }
        };

        // Set before initWithGensee so the request starts with the attendee-only mode in place.
        this.req.setbAttendeeOnly(true);
        this.req.initWithGensee(param);
    }

    public void setLoginTryListener(GtvPlayer.LoginTry loginTry) {
        this.loginTryListener = loginTry;
    }

    /**
     * Joins with a LoginResEntity already obtained, for example from trySuccessed, without
     * repeating the access check.
     */
    public void directJoin(Context mContext, LoginResEntity loginResEntity) {
        joinRoom(mContext, loginResEntity);
    }

    /**
     * obj reaches the Handler as Message.obj; primitive arguments arrive boxed as Integer or
     * Boolean.
     */
    private void sendMessage(int what, Object obj) {
        mHandler.sendMessage(mHandler.obtainMessage(what, obj));
    }

    @Override
    public void onJoin(int ret) {
        Log.e("@********", "Method_onJoin:" + ret);
        sendMessage(PlayerEvent.PLAYER_JOIN, ret);
    }

    @Override
    public void onUserJoin(UserInfo userInfo) {
        Log.e("@********", "Method_onUserJoin:" + userInfo);
    }

    @Override
    public void onUserLeave(UserInfo userInfo) {
        Log.e("@********", "Method_oonUserleave:" + userInfo);
    }

    /**
     * Ignored: nothing is logged or forwarded. The same holds for the other empty callbacks below.
     */
    @Override
    public void onUserUpdate(UserInfo userInfo) {

    }

    @Override
    public void onRosterTotal(int total) {

    }

    @Override
    public void onReconnecting() {
        Log.e("@********", "Method_onReconnnecting:");
    }

    @Override
    public void onLeave(int reason) {
        Log.e("@********", "Method_onLeave:" + reason);
        sendMessage(PlayerEvent.PLAYER_LEAVE, reason);
    }

    @Override
    public void onCaching(boolean start) {
        Log.e("@********", "Method_onCaching:" + start);
        sendMessage(PlayerEvent.PLAYER_CACHING, start);
    }

    /**
     * Player errors after joining arrive here as PLAYER_ERROR, separate from login errors, which
     * go to LoginTry.failingTry.
     */
    @Override
    public void onErr(int err) {
        sendMessage(PlayerEvent.PLAYER_ERROR, err);
    }

    /**
     * Only pageId is forwarded; pageName is not passed on.
     */
    @Override
    public void onDocSwitch(int pageId, String pageName) {
        sendMessage(PlayerEvent.PLAYER_DOC_SWITCH, pageId);
        Log.e("@********", "Method_onDocSwitch:" + pageId);
    }

    @Override
    public void onVideoBegin() {
        Log.e("@********", "Method_onVideoBegin:");
        sendMessage(PlayerEvent.PLAYER_VIDEO_BEGIN, null);
    }

    @Override
    public void onVideoEnd() {
        Log.e("@********", "Method_onVideoEnd:");
        sendMessage(PlayerEvent.PLAYER_VIDEO_END, null);
    }

    /**
     * Sent as int[]{width, height}; isAs is only logged.
     */
    @Override
    public void onVideoSize(int width, int height, boolean isAs) {
        int[] wh = new int[]{width, height};
        sendMessage(PlayerEvent.PLAYER_VIDEO_SIZE, wh);
        Log.e("@********", "Method_onvideoSize:" + width + "---" + height + "---" + isAs);
    }

    @Override
    public void onAudioLevel(int volume) {

    }

    @Override
    public void onPublish(boolean publish) {
        Log.e("@********", "Method_onPublish:" + publish);
        sendMessage(PlayerEvent.PLAYER_PUBLISH, publish);
    }

    @Override
    public void onSubject(String subject) {
        Log.e("@********", "Method_onSubject:" + subject);
        sendMessage(PlayerEvent.PLAYER_SUBJECT, subject);
    }

    /**
     * Same int[]{width, height} shape as PLAYER_VIDEO_SIZE, so receivers tell them apart by what.
     * The page index is dropped.
     */
    @Override
    public void onPageSize(int page, int width, int height) {
        int[] wh = new int[]{width, height};
        sendMessage(PlayerEvent.PLAYER_PAGE_SIZE, wh);
        Log.e("@********", "Method_onPageSize:" + page + "---" + width + "---"
                + height);
    }

    @Override
    public void onPublicMsg(long tick, String msg) {
        Log.e("@********", "Method_onPublicMsg:" + tick + "--" + msg);
    }

    @Override
    public void onLiveText(String language, String text) {

    }

    @Override
    public void onRollcall(int timeout) {

    }

    @Override
    public void onLottery(int cmd, String info) {

    }

    @Override
    public void onFileShare(int cmd, String fileName, String fileUrl) {

    }

    @Override
    public void onFileShareDl(int ret, String fileUrl, String fileSavePath) {

    }

    @Override
    public void onInvite(int type, boolean isOpen) {
        Log.e("@********", "onInvite:" + type);

    }

    @Override
    public void onMicNotify(int agree) {
        Log.e("@********", "onMicNotify:" + agree);
    }

    @Override
    public void onCameraNotify(int agree) {
        Log.e("@********", "onCameraNotify:" + agree);
    }

    @Override
    public void onScreenStatus(boolean status) {
        Log.e("@********", "Method_onScreenStatus:" + status);
    }

    @Override
    public void onModuleFocus(int module) {
        Log.e("@********", "Method_onModuleFocus:" + module);
    }

    @Override
    public void onIdcList(List<PingEntity> arrayList) {
        Log.e("@********", "Method_onIdcList:" + arrayList.toString());
    }

    @Override
    public void onThirdVote(String url) {
        Log.e("@********", "Method_onThirdVote:" + url);
    }

    @Override
    public void onRewordEnable(boolean isAliPaySupport, boolean isWxPaySupport) {
        Log.e("@********", "Method_OnRewardenable:" + isAliPaySupport + isWxPaySupport);
    }

    @Override
    public void onRedBagTip(RewardResult rewardResult) {
        Log.e("@********", "Method_onRedBagTip:" + rewardResult.toString());
    }

    @Override
    public void onGotoPay(PayInfo payInfo) {
        Log.e("@********", "Method_onGotopay:" + payInfo);
    }

    @Override
    public void onGetUserInfo(UserInfo[] userInfo) {
        Log.e("@********", "Method_onGetUserInfo:" + userInfo.toString());
    }

    /**
     * Message.what codes sent to the Handler. The shown code sends only JOIN, LEAVE, ERROR,
     * CACHING, VIDEO_BEGIN, VIDEO_END, PUBLISH, SUBJECT, DOC_SWITCH, PAGE_SIZE and VIDEO_SIZE.
     */
    public interface PlayerEvent {
        int PLAYER_JOIN = 0;
        int PLAYER_LEAVE = 1;
        int PLAYER_ERROR = 2;
        int PLAYER_CACHING = 3;
        int PLAYER_RECONNECT = 4;
        int PLAYER_VIDEO_BEGIN = 5;
        int PLAYER_VIDEO_END = 6;
        int PLAYER_PUBLISH = 7;
        int PLAYER_SUBJECT = 8;
        int PLAYER_INVITE = 9;
        int PLAYER_MICNOTIFY = 10;
        int PLAYER_DOCLIST = 11;
        int PLAYER_DOC_GOTO = 12;
        int PLAYER_DOC_SWITCH = 13;
        int PLAYER_NEEDWATCHWORD = 14;
        int PLAYER_PAGE_SIZE = 15;
        int PLAYER_VIDEO_SIZE = 16;
    }

    /**
     * needLoginStep2 gets the same param object so the caller can fill in the missing password or
     * account. trySuccessed supplies an entity that directJoin accepts.
     */
    public interface LoginTry {
        void needLoginStep2(InitParam param, AccessResEntity accessResEntity);

        void trySuccessed(LoginResEntity loginResEntity);

        void failingTry(int errCode);
    }

    /**
     * The instance is created once, when getIns first touches this class, under the JVM's
     * class-initialization lock.
     */
    private static class CreatePlayer {
        static final GtvPlayer gtvPlayer = new GtvPlayer();
    }
}
