/*
 * Joins one room through a Player and shows the chat, Q&A and vote views in a row under a status
 * line. onCreate builds the module views, registers each one with the Player, fills an InitParam
 * from the intent extras and calls join with this activity as the listener. Results come back
 * through the OnPlayListener methods. onSubject stores the room subject, and onJoin later puts
 * that subject and the result code into the status text; onErr and onLeave show their codes.
 * onDestroy leaves the room and then releases the player.
 */
package com.gensee.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.common.ServiceType;
import com.gensee.entity.InitParam;
import com.gensee.entity.PayInfo;
import com.gensee.entity.PingEntity;
import com.gensee.entity.RewardResult;
import com.gensee.gtv.R;
import com.gensee.player.OnPlayListener;
import com.gensee.player.Player;
import com.gensee.routine.UserInfo;

import java.util.List;

/**
 * The library's example: joins a room with Player and shows the SDK's module views side by side.
 * Intent extras: "domain" (the site, e.g. 127.0.0.1:PORT), "number" (room number), "nickName",
 * "joinPwd" and "serviceType" ("webcast" or "training").
 */
public class ExampleActivity extends Activity implements OnPlayListener {
    public static final String EXTRA_DOMAIN = "domain";
    public static final String EXTRA_NUMBER = "number";
    public static final String EXTRA_NICKNAME = "nickName";
    public static final String EXTRA_JOIN_PWD = "joinPwd";
    public static final String EXTRA_SERVICE_TYPE = "serviceType";

    /**
     * One Player per activity: it is created with the activity, joined in onCreate and released in
     * onDestroy.
     */
    protected final Player player = new Player();
    protected LinearLayout modules;
    protected ExampleVoteView voteView;
    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.example_activity);
        status = (TextView) findViewById(R.id.example_status);
        modules = (LinearLayout) findViewById(R.id.example_modules);

        // Each module view is added to the row and handed to the player as the same object, so the
        // view the player is given is the one on screen.
        ExampleChatView chatView = new ExampleChatView(this);
        addModule(chatView);
        player.setGSChatView(chatView);

        ExampleQaView qaView = new ExampleQaView(this);
        addModule(qaView);
        player.setGSQaView(qaView);

        voteView = new ExampleVoteView(this);
        addModule(voteView);
        player.setGSVoteView(voteView);

        InitParam param = new InitParam();
        param.setDomain(getIntent().getStringExtra(EXTRA_DOMAIN));
        param.setNumber(getIntent().getStringExtra(EXTRA_NUMBER));
        String nickName = getIntent().getStringExtra(EXTRA_NICKNAME);
        // A missing nickname extra falls back to "Example"; the other extras are passed on as
        // given, which may be null.
        param.setNickName(nickName == null ? "Example" : nickName);
        param.setJoinPwd(getIntent().getStringExtra(EXTRA_JOIN_PWD));
        // Only the exact string "training" selects TRAINING; any other value, including a missing
        // extra, gives WEBCAST.
        param.setServiceType("training".equals(getIntent().getStringExtra(EXTRA_SERVICE_TYPE))
                ? ServiceType.TRAINING : ServiceType.WEBCAST);
        // The status shows the room number before the call; what join leads to arrives later
        // through this activity's listener methods.
        status.setText(getString(R.string.example_joining, param.getNumber()));
        player.join(this, param, this);
    }

    /** adds a module view (chat, Q&A, votes) beside the others */
    protected void addModule(ViewGroup view) {
        // Width 0 with weight 1 gives every module an equal share of the row, so the three modules
        // added in onCreate each take a third.
        modules.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    @Override
    protected void onDestroy() {
        // The session is left before the player is released, and release gets this activity, the
        // same context passed to join.
        player.leave();
        player.release(this);
        super.onDestroy();
    }

    /**
     * Posts the change to the UI thread, so the player callbacks can call this from whichever
     * thread they run on.
     */
    private void showStatus(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                status.setText(text);
            }
        });
    }

    /**
     * Stays empty until onSubject runs, so a join reported before any subject shows an empty
     * subject.
     */
    private String subject = "";

    @Override public void onSubject(String subject) { this.subject = subject; }
    @Override public void onJoin(int result) { showStatus(getString(R.string.example_joined, subject, result)); }
    @Override public void onErr(int errCode) { showStatus("Error " + errCode); }
    @Override public void onLeave(int reason) { showStatus("Left the room (" + reason + ")"); }
    /**
     * The remaining callbacks do nothing in the example; the interface requires them.
     */
    @Override public void onUserJoin(UserInfo userInfo) { }
    @Override public void onUserLeave(UserInfo userInfo) { }
    @Override public void onUserUpdate(UserInfo userInfo) { }
    @Override public void onRosterTotal(int total) { }
    @Override public void onReconnecting() { }
    @Override public void onCaching(boolean isCaching) { }
    @Override public void onDocSwitch(int docType, String docName) { }
    @Override public void onVideoBegin() { }
    @Override public void onVideoEnd() { }
    @Override public void onVideoSize(int width, int height, boolean isAs) { }
    @Override public void onAudioLevel(int level) { }
    @Override public void onPublish(boolean isPlaying) { }
    @Override public void onPageSize(int pos, int width, int height) { }
    @Override public void onPublicMsg(long userId, String msg) { }
    @Override public void onLiveText(String language, String text) { }
    @Override public void onRollcall(int timeout) { }
    @Override public void onLottery(int cmd, String info) { }
    @Override public void onFileShare(int cmd, String fileName, String fileUrl) { }
    @Override public void onFileShareDl(int ret, String fileUrl, String fileSavePath) { }
    @Override public void onInvite(int type, boolean isOpen) { }
    @Override public void onMicNotify(int notify) { }
    @Override public void onCameraNotify(int notify) { }
    @Override public void onScreenStatus(boolean isAs) { }
    @Override public void onModuleFocus(int focus) { }
    @Override public void onIdcList(List<PingEntity> idcs) { }
    @Override public void onThirdVote(String url) { }
    @Override public void onRewordEnable(boolean isAliPaySupport, boolean isWxPaySupport) { }
    @Override public void onRedBagTip(RewardResult rewardResult) { }
    @Override public void onGotoPay(PayInfo payInfo) { }
    @Override public void onGetUserInfo(UserInfo[] userInfos) { }
}
