/*
 * Tests logging in through PlayActivity against a SiteServer loaded from a temporary two-room
 * file. Each test fills LoginStep1Fragment through step1, then polls with waitFor, which drains
 * the main looper and sleeps until a condition holds. The condition is checked on the fragment in
 * ll_fm_container or on the latest dialog. setUp clears the shared preferences before building the
 * activity, and tearDown destroys the activity before stopping the server.
 */
package com.gensee.gtv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gensee.gtv.R;
import com.gensee.gtv.app.GtvSharePreference;
import com.gensee.gtv.fragment.LoginStep1Fragment;
import com.gensee.gtv.fragment.LoginStep2Fragment;
import com.gensee.gtv.fragment.PlayerFragment;
import com.gensee.stubs.SiteServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** Issue 3: logging in to a room through steps 1 and 2 against the site stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlayActivityLoginTest {
    /**
     * Each test gets its own rooms.json, which is deleted after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private SiteServer site;
    private ActivityController<PlayActivity> controller;
    private PlayActivity activity;

    @Before
    public void setUp() throws Exception {
        File rooms = tmp.newFile("rooms.json");
        // Room 7001 has an empty password and the training service type; 7002 has password s3cret
        // and the webcast type. Neither has accounts, and both share the same live block.
        Files.write(rooms.toPath(), ("["
                + "{number:'7001',webcastId:'t7001',subject:'Open class',serviceType:'training',password:'',accounts:[],"
                + " live:{joinResult:6,living:true}},"
                + "{number:'7002',webcastId:'w7002',subject:'Locked talk',serviceType:'webcast',password:'s3cret',accounts:[],"
                + " live:{joinResult:6,living:true}}]").getBytes(StandardCharsets.UTF_8));
        site = SiteServer.start(rooms);
        // the app keeps its preferences in a static: start each test as a fresh install
        GtvSharePreference.getInsSP().edit().clear().commit();
        controller = Robolectric.buildActivity(PlayActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        controller.destroy();
        site.stop();
    }

    private void waitFor(String what, Callable<Boolean> done) throws Exception {
        // Up to 500 rounds of about 20 ms, roughly 10 seconds; the condition is checked right
        // after each idle, so one already true returns without sleeping.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // The message names the current page fragment, so a timeout shows where the flow stopped.
        throw new AssertionError("timed out waiting for " + what + " on " + page());
    }

    private Fragment page() {
        return activity.getFragmentManager().findFragmentById(R.id.ll_fm_container);
    }

    private TextView text(int id) {
        // Looks only inside the current page's view, which must exist; ids on other pages are not
        // found.
        return (TextView) page().getView().findViewById(id);
    }

    private void step1(String number) throws Exception {
        assertTrue(page() instanceof LoginStep1Fragment);
        text(R.id.gs_et_domain).setText(site.address());
        text(R.id.gs_et_roomnumber).setText(number);
        text(R.id.gs_bt_login_step1).performClick();
    }

    /**
     * Depth-first search for a TextView whose text equals s exactly.
     */
    private static boolean shows(View v, String s) {
        if (v instanceof TextView && s.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), s)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void waitForError(final int msg) throws Exception {
        final String s = activity.getString(msg);
        waitFor(s, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // The latest dialog may already be dismissed from an earlier step; isShowing
                // filters that case out.
                return d != null && d.isShowing() && shows(d.getWindow().getDecorView(), s);
            }
        });
    }

    private void waitForPlayer(final String subject) throws Exception {
        waitFor("player page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The getView check avoids reading the subject before the player fragment has
                // created its view.
                return page() instanceof PlayerFragment && page().getView() != null
                        && subject.equals(text(R.id.gs_tv_subject).getText().toString());
            }
        });
    }

    @Test
    public void openRoomGoesToThePlayerAfterTheServiceTypeRetry() throws Exception {
        step1("7001"); // step 1 asks the webcast site first; the room is on the training site
        waitForPlayer("Open class");
        for (int i = 0; i < 10; i++) { // one access answer logs in once: one player page on the stack
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A second login would push another player page and raise the count above 2.
        assertEquals(2, activity.getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void passwordRoomAsksForItOnStep2() throws Exception {
        step1("7002");
        waitFor("step 2", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page() instanceof LoginStep2Fragment && page().getView() != null;
            }
        });
        assertEquals("Locked talk", text(R.id.gs_tv_room_subject).getText().toString());
        // The room has no accounts and a password, so step 2 is expected to show only the password
        // field.
        assertEquals(View.GONE, text(R.id.gs_et_account).getVisibility());
        assertEquals(View.VISIBLE, text(R.id.gs_et_room_pwd).getVisibility());

        text(R.id.gs_et_room_pwd).setText("guess");
        text(R.id.gs_bt_login_step2).performClick();
        waitForError(R.string.gs_error_token);
        // Dismissing the error leaves step 2 in place, so the same fields are reused for the try
        // with the right password.
        ShadowDialog.getLatestDialog().dismiss();

        text(R.id.gs_et_room_pwd).setText("s3cret");
        text(R.id.gs_bt_login_step2).performClick();
        waitForPlayer("Locked talk");
    }

    @Test
    public void unknownRoomShowsItDoesNotExist() throws Exception {
        // 7999 is not in the rooms file; the error must appear while the page stays on step 1.
        step1("7999");
        waitForError(R.string.gs_error_unexit);
        assertTrue(page() instanceof LoginStep1Fragment);
    }
}
