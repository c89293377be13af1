/*
 * Moves the user between four pages in one fragment container: first login step, second login
 * step, room list and player. Login and join requests go to the GtvPlayer singleton. Its results
 * come back through the LoginTry callbacks and through mHandler, which shows join, leave and
 * room-access errors and saves the joined room once its subject arrives. paramSaveToDb holds the
 * parameters of the room being joined; loginStep1, loginStep2 or roomListCall sets it, and it is
 * reused for a one-time relogin from the room list. Destroying the activity leaves and releases
 * the player.
 */
package com.gensee.gtv.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.common.ServiceType;
import com.gensee.entity.AccessResEntity;
import com.gensee.entity.InitParam;
import com.gensee.entity.LoginResEntity;
import com.gensee.gtv.R;
import com.gensee.gtv.app.GtvSharePreference;
import com.gensee.gtv.bean.TvInitParam;
import com.gensee.gtv.core.GtvPlayer;
import com.gensee.gtv.db.TvInitParamDB;
import com.gensee.gtv.fragment.BaseFragment;
import com.gensee.gtv.fragment.LoginStep1Fragment;
import com.gensee.gtv.fragment.LoginStep2Fragment;
import com.gensee.gtv.fragment.PlayerFragment;
import com.gensee.gtv.fragment.RoomListFragment;
import com.gensee.gtv.implement.ICurrenFragment;
import com.gensee.gtv.utils.ConnectionReceiver;
import com.gensee.player.OnPlayListener;

public class PlayActivity extends BaseActivity implements GtvPlayer.LoginTry,
        LoginStep1Fragment.LoginStep1Listener,
        PlayerFragment.PlayerFragmentListener,
        LoginStep2Fragment.FragmentStep2Listener,
        RoomListFragment.RoomListListener, ICurrenFragment {

    /**
     * Names given to addToBackStack for each page's transaction.
     */
    private static String FLAG_COMMIT_STEP1 = "step login 1";
    private static String FLAG_COMMIT_STEP2 = "step login 2";
    private static String FLAG_COMMIT_LIST = "room list";
    private static String FLAG_COMMIT_PLAYER = "commitPlayerFragment";

    /**
     * Tags given to replace(), which showRoomError compares with the current fragment's tag; for
     * the player page, FLAG_COMMIT_PLAYER is the tag and FLAG_FM_PLAYER the back-stack name.
     */
    private static String FLAG_FM_STEP1 = "LoginStep1Fragment";
    private static String FLAG_FM_STEP2 = "LoginStep2Fragment";
    private static String FLAG_FM_ROOM_LIST = "RoomListFragment";
    private static String FLAG_FM_PLAYER = "PlayerFragment";


    /**
     * Bundle keys under which goToPage hands the InitParam and the access or login entity to the
     * step-2 and player fragments.
     */
    public static String PARAM_KEY = "play param";
    public static String ENTITY_KEY = "entity param";
    /**
     * Given by the player fragment through setHandler; until then player events are handled only
     * here.
     */
    private Handler playHandler;
    private LinearLayout fmContainer;
    private TextView tvNoNet;
    /**
     * Set when a fragment calls currentFragment(); onKeyDown checks it for null, showRoomError
     * reads its tag directly.
     */
    private BaseFragment currentFragment;
    /**
     * Parameters of the room being joined, written to TvInitParamDB when PLAYER_SUBJECT arrives
     * and reused for the automatic relogin.
     */
    private TvInitParam paramSaveToDb;
    private boolean isRelogin;// a room-list join already logged in again once

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The table is created before any page can read or insert saved rooms.
        TvInitParamDB tvInitParamDB = new TvInitParamDB(this);
        tvInitParamDB.createTable();
        setContentView(R.layout.gs_activity_play);
        assignViews();
        SharedPreferences sp = GtvSharePreference.getInsSP();
        // Created once and reused; goToPage adds it only while it is not already added.
        playerFragment = new PlayerFragment();


        //判断是否需要第一页登陆，或者选择房间第一页。
        if (sp.getBoolean("LOGIN_IS_FIRST", true)) {
            goToPage(FLAG_FM_STEP1, null);
        } else {
            goToPage(FLAG_FM_ROOM_LIST, null);
        }

        // GtvPlayer reports login outcomes to this activity and posts player events to mHandler.
        GtvPlayer.getIns().setLoginTryListener(this);
        GtvPlayer.getIns().setHandler(mHandler);

    }


    @Override
    protected void onStop() {
        super.onStop();


    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // exitRoom leaves the room, then releases the player, then calls finish.
        exitRoom();
    }

    private void assignViews() {
        fmContainer = (LinearLayout) findViewById(R.id.ll_fm_container);
        tvNoNet = (TextView) findViewById(R.id.gs_tv_no_net);
    }

    /**
     * 网络状态随时通知我。
     *
     * @param netType 网络状态
     */
    @Override
    public void onSwitchMobile(int netType) {
        // Only TYPE_NO_NET shows the banner; any other network type hides it.
        if (netType == ConnectionReceiver.TYPE_NO_NET) {
            tvNoNet.setVisibility(View.VISIBLE);
        } else {
            tvNoNet.setVisibility(View.GONE);
        }
    }

    private void showNoNetNotice() {

    }

    /**
     * Maps a join failure code to a dialog message; codes 8, 9 and 10 share one connection
     * message, and unlisted codes show nothing. Code 6 shows no dialog but clears LOGIN_IS_FIRST.
     * The return is the message followed by the code, e.g. code 17 gives the IP-forbidden text
     * plus "17", or null when nothing was shown.
     */
    private String showJoinError(int code) {

        String errMsg = null;

        if (code == 6) {
            SharedPreferences sp = GtvSharePreference.getInsSP();
            sp.edit().putBoolean("LOGIN_IS_FIRST", false).apply();
        } else if (code == 11) {
            errMsg = getString(R.string.gs_errpr_un_start);
        } else if (code == 17) {
            errMsg = getString(R.string.gs_errpr_ip_forbid);
        } else if (code == 9) {
            errMsg = getString(R.string.gs_error_connect);

        } else if (code == 12) {
            errMsg = getString(R.string.gs_error_license);
        } else if (code == 16) {
            errMsg = getString(R.string.gs_error_relogin);
        } else if (code == 8) {
            errMsg = getString(R.string.gs_error_connect);
        } else if (code == 10) {
            errMsg = getString(R.string.gs_error_connect);
        }


        if (null != errMsg) {
            // Confirming releases the player and returns to the room list; cancelling closes the
            // activity.
            showErrMsg(null, errMsg, getString(R.string.gs_sure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    GtvPlayer.getIns().release(PlayActivity.this);

                    goToPage(FLAG_FM_ROOM_LIST, null);
                }
            }, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();

                    finish();
                }
            });
        }


        return null != errMsg ? errMsg + code : null;
    }


    /**
     * Maps a room-access code to a message; -100, -101 and -109 share one text. Codes 4 (token)
     * and 5 (login) mark that a new login may help. Returns message plus code, or null when no
     * message applies or a relogin was started instead.
     */
    private String showRoomError(int code) {
        String result = null;
        String errMsg = null;
        boolean needNewLogin = false;

        if (code == 0) {
            errMsg = getString(R.string.gs_error_unexit);
        } else if (code == -100) {
            errMsg = getString(R.string.gs_error_un_connect);
        } else if (code == 13) {
            errMsg = getString(R.string.gs_error_untimely);
        } else if (code == 11) {
            errMsg = getString(R.string.gs_error_voerdue);
        } else if (code == 8) {
            errMsg = getString(R.string.gs_error_disable);
        } else if (code == -102) {
            errMsg = getString(R.string.gs_error_unknow);
        } else if (code == -107) {
            errMsg = getString(R.string.gs_error_param);
        } else if (code == 4) {
            errMsg = getString(R.string.gs_error_token);
            needNewLogin = true;
        } else if (code == 5) {
            errMsg = getString(R.string.gs_error_login);
            needNewLogin = true;
        } else if (code == -109) {
            errMsg = getString(R.string.gs_error_un_connect);
        } else if (code == -101) {
            errMsg = getString(R.string.gs_error_un_connect);
        } else if (code == -104) {
            errMsg = getString(R.string.gs_error_unnet);
        }


        currentFragment.getTag();

        // on the room list an expired token or failed login is retried once with the saved
        // parameters; a second failure is shown
        if (needNewLogin && currentFragment.getTag().equals(FLAG_FM_ROOM_LIST) && !isRelogin) {
            isRelogin = true;
            InitParam param = new InitParam();
            param.setDomain(paramSaveToDb.getDomain());
            param.setNumber(paramSaveToDb.getNumber());
            param.setNickName(paramSaveToDb.getNickName());
            param.setServiceType(paramSaveToDb.getServiceType());
            loginStep1(param);
        } else {

            if (null != errMsg) {
                // Unlike join errors, confirming here only dismisses the dialog and keeps the
                // current page; cancelling finishes the activity.
                showErrMsg(null, errMsg, getString(R.string.gs_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();

                        finish();
                    }
                });
            }

            if (null != errMsg) {
                result = errMsg + code;
            }

        }


        return result;

    }

    /**
     * Maps a leave code (2, 3, 4, 5 or 14) to a reason and returns reason plus code, or null for
     * other codes. Confirming releases the player and goes back to the room list; cancelling only
     * closes the dialog.
     */
    private String showLeaveReason(int code) {
        String reason = null;
        if (code == 4) {
            reason = getString(R.string.gs_leave_close);
        } else if (code == 2) {
            reason = getString(R.string.gs_error_kickout);
        } else if (code == 14) {
            reason = getString(R.string.gs_error_leave_relogin);
        } else if (code == 3) {
            reason = getString(R.string.gs_error_leave_timeout);
        } else if (code == 5) {
            reason = getString(R.string.gs_error_unknow);
        }
        if (null != reason) {
            showErrMsg(null, reason, getString(R.string.gs_sure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    GtvPlayer.getIns().release(PlayActivity.this);
                    goToPage(FLAG_FM_ROOM_LIST, null);
                }
            }, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
        }
        return null != reason ? reason + code : null;

    }


    /**
     * Created while the activity is constructed, so it uses the main thread's looper and its
     * dialogs and fragment changes run on the UI thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Object obj = msg.obj;
            int state = msg.what;

            // every message is also forwarded to the player's handler, once the player page set it
            if (null != playHandler) {
                // A fresh message with the same what and obj is built, because msg is still being
                // dispatched here and cannot be sent again.
                playHandler.sendMessage(playHandler.obtainMessage(state, obj));
            }

            switch (state) {
                // JOIN, LEAVE and ERROR events carry an Integer code in obj; SUBJECT carries the
                // room subject String.
                case GtvPlayer.PlayerEvent.PLAYER_JOIN: // join failed
                    dismissProgressDialog();

                    showJoinError((Integer) obj);
                    break;
                case GtvPlayer.PlayerEvent.PLAYER_LEAVE: // left the room
                    showLeaveReason((Integer) obj);
                    break;
                case GtvPlayer.PlayerEvent.PLAYER_ERROR: // room access failed
                    dismissProgressDialog();
                    showRoomError((Integer) obj);
                    break;
                case GtvPlayer.PlayerEvent.PLAYER_SUBJECT: // room subject received, remember the room
                    // Stays null until a login or room-list join starts, so subjects before that
                    // are not stored. The saved service type comes from LOGIN_SERVICE: 0 gives
                    // WEBCAST, any other value TRAINING, replacing the type taken from the login.
                    if (null != paramSaveToDb) {
                        TvInitParamDB tvInitParamDB = new TvInitParamDB(PlayActivity.this);
                        paramSaveToDb.setSubject((String) obj);
                        paramSaveToDb.setCreateTime(System.currentTimeMillis());

                        SharedPreferences sp = GtvSharePreference.getInsSP();
                        int serviceType = sp.getInt("LOGIN_SERVICE", 0);
                        paramSaveToDb.setServiceType(serviceType == 0 ? ServiceType.WEBCAST : ServiceType.TRAINING);
                        tvInitParamDB.insert(paramSaveToDb);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void needLoginStep2(InitParam param, AccessResEntity entity) {
        dismissProgressDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable(PARAM_KEY, param);
        bundle.putSerializable(ENTITY_KEY, entity);
        goToPage(FLAG_FM_STEP2, bundle);
    }

    @Override
    public void trySuccessed(LoginResEntity entity) {
        dismissProgressDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ENTITY_KEY, entity);
        goToPage(FLAG_FM_PLAYER, bundle);

    }

    @Override
    public void failingTry(final int errorCode) {
        dismissProgressDialog();

        // Posting to the container runs showRoomError on the UI thread, after this callback has
        // returned.
        fmContainer.post(new Runnable() {
            @Override
            public void run() {
                showRoomError(errorCode);
            }
        });

    }


    /**
     * 加入房间列表调用
     *
     * @param paramRoom 参数
     */
    @Override
    public void roomListCall(TvInitParam paramRoom) {


        // A saved room without a number cannot be joined directly, so the user is sent to the
        // first login page.
        if (null == paramRoom.getNumber() || paramRoom.getNumber().equals("")) {
            goToPage(FLAG_FM_STEP1, null);
            return;
        }


        showProgressDialog("");
        // Gives this join a fresh relogin allowance; the list's object becomes the parameter saved
        // on subject and used for a relogin.
        isRelogin = false;
        GtvPlayer.getIns().join(this, paramRoom);
        paramSaveToDb = paramRoom;

    }

    @Override
    public void watch(LoginResEntity entity) {
        // The dialog is dismissed again by the join-failure or room-error paths in mHandler.
        showProgressDialog("加载中！");
        GtvPlayer.getIns().directJoin(getBaseContext(), entity);
    }

    @Override
    public void setHandler(Handler handler) {
        // From here on mHandler copies every player event to this handler.
        this.playHandler = handler;
    }

    @Override
    public void loginStep1(InitParam param) {
        showProgressDialog("");
        OnPlayListener onPlayListener = GtvPlayer.getIns();
        GtvPlayer.getIns().join(this, param, onPlayListener);

        paramSaveToDb = new TvInitParam();
        paramSaveToDb.setNickName(param.getNickName());
        paramSaveToDb.setDomain(param.getDomain());
        paramSaveToDb.setNumber(param.getNumber());
        paramSaveToDb.setServiceType(param.getServiceType());
    }


    PlayerFragment playerFragment;


    @Override
    public void currentFragment(BaseFragment fragment) {
        currentFragment = fragment;

    }

    /**
     * Each call replaces the container and pushes a back-stack entry. Login and list pages are new
     * instances wired to this activity; the player page reuses playerFragment and is skipped,
     * bundle included, if already added. An unknown flag commits nothing.
     */
    public void goToPage(String fmFlag, Bundle bundle) {

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();


        if (fmFlag.equals(FLAG_FM_STEP1)) {
            LoginStep1Fragment fragmentFirst = new LoginStep1Fragment();
            fragmentFirst.setLoginStep1Listener(this);
            fragmentFirst.setArguments(bundle);
            fragmentTransaction.addToBackStack(FLAG_COMMIT_STEP1);
            fragmentTransaction.replace(fmContainer.getId(), fragmentFirst, FLAG_FM_STEP1).commit();
        } else if (fmFlag.equals(FLAG_FM_STEP2)) {
            LoginStep2Fragment loginFragmentStep2 = new LoginStep2Fragment();
            loginFragmentStep2.setListener(this);
            loginFragmentStep2.setArguments(bundle);
            fragmentTransaction.addToBackStack(FLAG_COMMIT_STEP2);
            fragmentTransaction.replace(fmContainer.getId(), loginFragmentStep2, FLAG_FM_STEP2).commit();
        } else if (fmFlag.equals(FLAG_FM_ROOM_LIST)) {
            RoomListFragment roomlistFragment = new RoomListFragment();
            roomlistFragment.setArguments(bundle);
            roomlistFragment.setRoomListListener(this);
            fragmentTransaction.addToBackStack(FLAG_COMMIT_LIST);
            fragmentTransaction.replace(fmContainer.getId(), roomlistFragment, FLAG_FM_ROOM_LIST).commit();
        } else if (fmFlag.equals(FLAG_FM_PLAYER)) {
            if (null != playerFragment && !playerFragment.isAdded()) {
                playerFragment.setBundle(bundle);
                if (!playerFragment.isAdded()) {
                    fragmentTransaction.addToBackStack(FLAG_FM_PLAYER);
                    fragmentTransaction.replace(fmContainer.getId(), playerFragment, FLAG_COMMIT_PLAYER).commit();
                }
            }

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean back = false;

        if (null != currentFragment) {
            back = currentFragment.onkeyDownListener(keyCode, event);
        }
        switch (keyCode) {
        }
        return back || super.onKeyDown(keyCode, event);
    }


    /**
     * The room is left before the player is released, then the activity finishes.
     */
    public void exitRoom() {
        GtvPlayer.getIns().leave();
        GtvPlayer.getIns().release(PlayActivity.this);

        finish();
    }

    @Override
    public void loginStep2(TvInitParam param) {
        this.paramSaveToDb = param;
    }

}
