/*
 * Robolectric tests for the player page, reached through PlayActivity.loginStep1 against a local
 * SiteServer. setUp writes four rooms, each picking a live state: living with video and document,
 * paused, refused with join result 12, and closed by leave reason 2. join builds a new activity
 * for each join and stores it in the activity field. page, view and text read from whatever
 * fragment is in the container at that moment. waitFor, waitForSubject and waitForVisible poll the
 * main looper until the page shows the expected subject, visibility or dialog, because the join
 * completes asynchronously.
 */
package com.gensee.gtv.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gensee.common.ServiceType;
import com.gensee.entity.InitParam;
import com.gensee.gtv.R;
import com.gensee.gtv.activity.PlayActivity;
import com.gensee.gtv.app.GtvSharePreference;
import com.gensee.gtv.bean.TvInitParam;
import com.gensee.gtv.db.TvInitParamDB;
import com.gensee.stubs.SiteServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** Issue 4: the player page, PlayActivity → PlayerFragment → GtvPlayer → Player → engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlayerFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private SiteServer site;
    private PlayActivity activity;

    @Before
    public void setUp() throws Exception {
        File rooms = tmp.newFile("rooms.json");
        // 401 is living with a 640×360 video and a document; 402 is not living; 403's join is
        // answered with result 12; 404 is living but is left with reason 2 after leaveAfter 100.
        Files.write(rooms.toPath(), ("["
                + "{number:'401',webcastId:'w401',subject:'Living room',serviceType:'webcast',password:'',accounts:[],"
                + " live:{living:true,video:{width:640,height:360},doc:{width:800,height:600,name:'slides'}}},"
                + "{number:'402',webcastId:'w402',subject:'Paused room',serviceType:'webcast',password:'',accounts:[],"
                + " live:{living:false}},"
                + "{number:'403',webcastId:'w403',subject:'Refused room',serviceType:'webcast',password:'',accounts:[],"
                + " live:{joinResult:12}},"
                + "{number:'404',webcastId:'w404',subject:'Closing room',serviceType:'webcast',password:'',accounts:[],"
                + " live:{living:true,leaveReason:2,leaveAfter:100}}]").getBytes(StandardCharsets.UTF_8));
        site = SiteServer.start(rooms);
    }

    @After
    public void tearDown() {
        site.stop();
    }

    /**
     * At most 500 rounds of 20 ms, about ten seconds. idle() runs first each round, so posted work
     * is done before the check.
     */
    private void waitFor(String what, Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** the app's own step-1 call, with the site stand-in as the domain */
    private void join(String number) {
        // A new activity per call replaces the field, so later helpers read the newest join's
        // pages.
        activity = Robolectric.buildActivity(PlayActivity.class).setup().get();
        InitParam p = new InitParam();
        p.setDomain(site.address());
        p.setNumber(number);
        p.setNickName("tv");
        p.setServiceType(ServiceType.WEBCAST);
        activity.loginStep1(p);
    }

    /**
     * This returns whichever fragment currently fills the container, so its type changes as the
     * activity navigates.
     */
    private Fragment page() {
        return activity.getFragmentManager().findFragmentById(R.id.ll_fm_container);
    }

    private View view(int id) {
        // This throws if the current page has no view yet, which is why waitForSubject checks
        // getView() before reading text.
        return page().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void waitForSubject(final String subject) throws Exception {
        waitFor(subject, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the type check and the view check must pass before the subject is read,
                // because the list or a login page may still be in the container.
                return page() instanceof PlayerFragment && page().getView() != null
                        && subject.equals(text(R.id.gs_tv_subject));
            }
        });
    }

    /**
     * This assumes the player page is already showing; callers wait for the subject first.
     */
    private void waitForVisible(final int id, final int visibility) throws Exception {
        waitFor("visibility of " + id, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view(id).getVisibility() == visibility;
            }
        });
    }

    @Test
    public void pageShowsTheRoomAsItsFileDescribesIt() throws Exception {
        join("401");
        waitForSubject("Living room");
        // The test waits for the placeholder image to hide because the doc view appears after the
        // page's subject is set.
        waitForVisible(R.id.gs_iv_doc_view, View.GONE);
        assertEquals(activity.getString(R.string.gs_publish_living), text(R.id.gs_tv_publish_status));
        assertEquals(activity.getResources().getColor(R.color.gs_publish_living),
                ((TextView) view(R.id.gs_tv_publish_status)).getCurrentTextColor());
        assertEquals(View.VISIBLE, view(R.id.gs_videoview).getVisibility());
        assertEquals(View.GONE, view(R.id.gs_iv_audio_view).getVisibility());
        // In the living room, video and the document are shown and the audio placeholder is
        // hidden.
        assertEquals(View.VISIBLE, view(R.id.gs_docview).getVisibility());
        // join result 6 lets the app skip step 1 next time; the subject saved the room
        assertFalse(GtvSharePreference.getInsSP().getBoolean("LOGIN_IS_FIRST", true));
        boolean saved = false;
        // The room is saved if any row has both number 401 and the subject "Living room".
        for (TvInitParam p : new TvInitParamDB(activity).read()) {
            saved |= "401".equals(p.getNumber()) && "Living room".equals(p.getSubject());
        }
        assertTrue(saved);
        // Leaving before the next join keeps one player session at a time.
        activity.exitRoom();

        join("402");
        waitForSubject("Paused room");
        // A room that is not living shows the audio placeholder, and its status uses the paused
        // text and the "unliving" color.
        waitForVisible(R.id.gs_iv_audio_view, View.VISIBLE);
        assertEquals(activity.getString(R.string.gs_publish_pause), text(R.id.gs_tv_publish_status));
        assertEquals(activity.getResources().getColor(R.color.gs_publish_unliving),
                ((TextView) view(R.id.gs_tv_publish_status)).getCurrentTextColor());
        assertEquals(View.GONE, view(R.id.gs_videoview).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.gs_iv_doc_view).getVisibility());
        activity.exitRoom();
    }

    /** a refusal (join result 12) and a kick-out (leave reason 2) show their dialogs; OK goes to the room list */
    @Test
    public void joinErrorsAndLeaveReasonsShowTheirDialogs() throws Exception {
        dialogLeadsToRoomList("403", R.string.gs_error_license);
        dialogLeadsToRoomList("404", R.string.gs_error_kickout);
    }

    /**
     * The dialog is matched by its exact message and must be showing. Clicking its positive button
     * must then put RoomListFragment in the container.
     */
    private void dialogLeadsToRoomList(String number, int message) throws Exception {
        join(number);
        final String text = activity.getString(message);
        waitFor(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // The latest dialog can be null before one is shown, or another dialog may lack
                // the message view, so both cases count as not yet.
                TextView msg = d == null ? null : (TextView) d.findViewById(R.id.gs_dialog_message);
                return msg != null && d.isShowing() && text.equals(msg.getText().toString());
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.gs_dialog_positive).performClick();
        waitFor("room list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page() instanceof RoomListFragment;
            }
        });
    }

    @Test
    public void modeMenuAndBackTwiceLeaves() throws Exception {
        join("401");
        waitForSubject("Living room");
        waitForVisible(R.id.gs_iv_doc_view, View.GONE);

        // DPAD_RIGHT opens the mode menu; choosing document main mode closes it.
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(View.VISIBLE, view(R.id.gs_mode_container).getVisibility());
        view(R.id.gs_mode_doc_mainli).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, view(R.id.gs_mode_container).getVisibility());
        // In document main mode the document container fills the page and the video container is
        // 288 dp wide.
        ViewGroup.LayoutParams doc = view(R.id.gs_ll_dv_view_container).getLayoutParams();
        ViewGroup.LayoutParams video = view(R.id.gs_ll_av_view_container).getLayoutParams();
        assertEquals(View.VISIBLE, view(R.id.gs_ll_dv_view_container).getVisibility());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, doc.width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, doc.height);
        float density = activity.getResources().getDisplayMetrics().density;
        // dp to px: density 1.0 gives 288 px and 2.0 gives 576; the cast truncates a fractional
        // result.
        assertEquals((int) (density * 288f), video.width);

        // OK shows the title bar
        view(R.id.gs_ll_title_bar).setVisibility(View.GONE);
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(View.VISIBLE, view(R.id.gs_ll_title_bar).getVisibility());

        // The chat and Q&A databases exist while the player page is open.
        assertTrue(activity.getDatabasePath("GsPlayerChat.db").exists());
        assertTrue(activity.getDatabasePath("GsPlayerQa.db").exists());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // onKeyDown returns true for both BACK presses; the second one finishes the activity and
        // deletes both databases.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(activity.isFinishing());
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(activity.isFinishing());
        assertFalse(activity.getDatabasePath("GsPlayerChat.db").exists());
        assertFalse(activity.getDatabasePath("GsPlayerQa.db").exists());
    }
}
