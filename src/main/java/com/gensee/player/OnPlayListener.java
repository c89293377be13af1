/*
 * Callbacks through which the player reports what happens in a live room. They cover its own join
 * result and leave reason; other users joining, leaving or changing, and the roster total;
 * reconnection, buffering and errors; document switches and page sizes; video, audio, screen and
 * publish state; public messages and live text; and room features such as roll calls, lotteries,
 * file shares, invitations, mic and camera notices, votes, rewards and payments. Every method
 * returns void, so a listener only hears events and answers nothing back through them.
 */
package com.gensee.player;

import com.gensee.entity.PayInfo;
import com.gensee.entity.PingEntity;
import com.gensee.entity.RewardResult;
import com.gensee.routine.UserInfo;

import java.util.List;

/**
 * 直播间事件回调
 */
public interface OnPlayListener {
    void onJoin(int result);

    void onUserJoin(UserInfo userInfo);

    void onUserLeave(UserInfo userInfo);

    void onUserUpdate(UserInfo userInfo);

    void onRosterTotal(int total);

    void onReconnecting();

    void onLeave(int reason);

    void onCaching(boolean isCaching);

    void onErr(int errCode);

    void onDocSwitch(int docType, String docName);

    void onVideoBegin();

    void onVideoEnd();

    void onVideoSize(int width, int height, boolean isAs);

    void onAudioLevel(int level);

    void onPublish(boolean isPlaying);

    void onSubject(String subject);

    void onPageSize(int pos, int width, int height);

    void onPublicMsg(long userId, String msg);

    void onLiveText(String language, String text);

    void onRollcall(int timeout);

    void onLottery(int cmd, String info);

    void onFileShare(int cmd, String fileName, String fileUrl);

    void onFileShareDl(int ret, String fileUrl, String fileSavePath);

    void onInvite(int type, boolean isOpen);

    void onMicNotify(int notify);

    void onCameraNotify(int notify);

    void onScreenStatus(boolean isAs);

    void onModuleFocus(int focus);

    void onIdcList(List<PingEntity> idcs);

    void onThirdVote(String url);

    void onRewordEnable(boolean isAliPaySupport, boolean isWxPaySupport);

    void onRedBagTip(RewardResult rewardResult);

    void onGotoPay(PayInfo payInfo);

    void onGetUserInfo(UserInfo[] userInfos);
}
