/*
 * Tests PlayActivity's first screen and side behaviour under Robolectric, with no server involved.
 * freshProcess resets the app statics before each test. start resumes the activity and drains the
 * main looper, so fragment transactions and posted work are done before any assertion. The tests
 * cover the join button on step 1, the room list after a recorded join, the no-network notice
 * driven by connectivity broadcasts, the exit and start helpers that launch TmpActivity, and a
 * join failure reported before any player page exists.
 */
package com.gensee.gtv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gensee.common.ServiceType;
import com.gensee.gtv.R;
import com.gensee.gtv.app.GLiveApplication;
import com.gensee.gtv.app.GtvSharePreference;
import com.gensee.gtv.bean.TvInitParam;
import com.gensee.gtv.core.GtvPlayer;
import com.gensee.gtv.db.TvInitParamDB;
import com.gensee.utils.GenseeLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Issue 2: the first page, and the network notice. */
@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

    /** The app's statics as a new process has them (tests share one JVM). */
    @Before
    public void freshProcess() {
        Context app = RuntimeEnvironment.getApplication();
        // Points the static context at this test's application instead of one left over from an
        // earlier test.
        GLiveApplication.context = app;
        GtvSharePreference.initSP(app);
        // Cleared so a value set by an earlier test is not seen here.
        GenseeLog.reportInfo = null;
    }

    private PlayActivity start() {
        PlayActivity activity = Robolectric.buildActivity(PlayActivity.class).setup().get();
        // Work that resume posted to the main looper, such as fragment commits, runs here before
        // the caller inspects views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void freshInstallStartsOnStep1AndJoinNeedsDomainAndNumber() {
        PlayActivity activity = start();
        assertTrue(activity.getFragmentManager().findFragmentByTag("LoginStep1Fragment").isResumed());
        EditText domain = (EditText) activity.findViewById(R.id.gs_et_domain);
        EditText number = (EditText) activity.findViewById(R.id.gs_et_roomnumber);
        Button join = (Button) activity.findViewById(R.id.gs_bt_login_step1);
        // Join is enabled only while both fields are non-empty; clearing the domain after both
        // were filled disables it again.
        assertFalse(join.isEnabled());
        domain.setText("127.0.0.1:8080");
        assertFalse(join.isEnabled());
        number.setText("1001");
        assertTrue(join.isEnabled());
        domain.setText("");
        assertFalse(join.isEnabled());
    }

    @Test
    public void afterAJoinStartsOnRoomListWithCreateTileFirst() {
        Context context = RuntimeEnvironment.getApplication();
        // Writes the app's preference file and key directly, marking that a join already happened,
        // so the activity opens on the room list.
        context.getSharedPreferences("GtvSharePrefferences", Context.MODE_PRIVATE).edit()
                .putBoolean("LOGIN_IS_FIRST", false).commit();
        TvInitParamDB db = new TvInitParamDB(context);
        // The table is created first, since this is a fresh database.
        db.createTable();
        TvInitParam room = new TvInitParam();
        room.setNumber("1001");
        room.setDomain("127.0.0.1:8080");
        room.setSubject("Math class");
        room.setServiceType(ServiceType.WEBCAST);
        room.setCreateTime(1000);
        db.insert(room);

        PlayActivity activity = start();
        assertTrue(activity.getFragmentManager().findFragmentByTag("RoomListFragment").isResumed());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.gs_rv_room_list);
        // Two rows: the create tile plus the one room inserted above, with the tile in position 0.
        assertEquals(2, list.getChildCount());
        assertEquals(activity.getString(R.string.gs_roomlist_create),
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Math class", ((TextView) list.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void networkNoticeShowsWithoutNetworkAndHidesWhenBack() {
        PlayActivity activity = start();
        View notice = activity.findViewById(R.id.gs_tv_no_net);
        assertEquals(View.GONE, notice.getVisibility());
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A null active network means offline; the broadcast is what the activity reacts to, and
        // idle delivers it.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, notice.getVisibility());

        // A connected, available ethernet network stands for the network coming back.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, notice.getVisibility());
    }

    @Test
    public void exitAppClosesTheTaskThroughTmpActivity() {
        PlayActivity activity = start();
        activity.exitApp();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TmpActivity.class.getName(), next.getComponent().getClassName());
        // Both flags must be present and no others: NEW_TASK with CLEAR_TASK empties the task
        // before TmpActivity starts.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        // TmpActivity finishes during create, which closes the cleared task.
        assertTrue(Robolectric.buildActivity(TmpActivity.class, next).create().get().isFinishing());
    }

    @Test
    public void startIntentWithoutBundleStartsTheScreen() {
        PlayActivity activity = start();
        // A null bundle must still start the target screen.
        activity.startIntent(TmpActivity.class, null);
        assertEquals(TmpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** a player message can come before any player page gave the activity its handler */
    @Test
    public void joinFailureOnStep1ShowsItsError() {
        PlayActivity activity = start();
        // Calls the shared player's join callback directly while step 1 is the page; idle then
        // delivers the result to the main thread, which shows the error dialog.
        GtvPlayer.getIns().onJoin(11);
        shadowOf(Looper.getMainLooper()).idle();
        TextView msg = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.gs_dialog_message);
        assertEquals(activity.getString(R.string.gs_errpr_un_start), msg.getText().toString());
    }
}
