/*
 * Robolectric tests drive PlayActivity's room list against a local SiteServer that serves the
 * rooms written to a temporary rooms.json. setUp starts that server, resets app state through
 * PlayActivityTest's freshProcess and stores LOGIN_IS_FIRST as false, and every test here expects
 * the activity to open on the room list. save puts rooms into TvInitParamDB, startOnList builds
 * the activity and returns its RecyclerView, and await polls until a fragment with a given tag is
 * resumed. The tests click tiles and press keys, then check which page, title or dialog appears.
 */
package com.gensee.gtv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gensee.common.ServiceType;
import com.gensee.gtv.R;
import com.gensee.gtv.adapter.MyAdapter;
import com.gensee.gtv.bean.TvInitParam;
import com.gensee.gtv.db.TvInitParamDB;
import com.gensee.stubs.SiteServer;
import com.gensee.view.VideoTests;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

/** Issue 5: the room list rejoins saved rooms, logs in again on 4/5, and BACK twice exits. */
@RunWith(RobolectricTestRunner.class)
public class RoomListTest {
    /**
     * Three webcast rooms, all living: 1001 needs no password and 1002 needs "pw".
     */
    static final String ROOMS = "[{\"number\":\"1001\",\"webcastId\":\"w1001\",\"subject\":\"Math class\","
            + "\"serviceType\":\"webcast\",\"password\":\"\",\"accounts\":[],\"live\":{\"living\":true}},"
            + "{\"number\":\"1002\",\"webcastId\":\"w1002\",\"subject\":\"Art class\",\"serviceType\":\"webcast\","
            + "\"password\":\"pw\",\"accounts\":[],\"live\":{\"living\":true}},"
            // asks for no password, but logs in to 1002's id without it: every login answers 4
            + "{\"number\":\"1003\",\"webcastId\":\"w1002\",\"subject\":\"Quiz\",\"serviceType\":\"webcast\","
            + "\"password\":\"\",\"accounts\":[],\"live\":{\"living\":true}}]";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private SiteServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // The server reads its rooms from this file, so the file must be written before start.
        File rooms = tmp.newFile("rooms.json");
        Files.write(rooms.toPath(), ROOMS.getBytes(StandardCharsets.UTF_8));
        server = SiteServer.start(rooms);
        new PlayActivityTest().freshProcess();
        context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the flag is stored before any test builds the
        // activity.
        context.getSharedPreferences("GtvSharePrefferences", Context.MODE_PRIVATE).edit()
                .putBoolean("LOGIN_IS_FIRST", false).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The domain is the server's address, so clicking the saved tile logs in to this server.
     * createTime sets tile order: the saved room with time 2000 is listed above the one with 1000.
     */
    private void save(String number, String subject, String roomPwd, long time) {
        TvInitParamDB db = new TvInitParamDB(context);
        db.createTable();
        TvInitParam room = new TvInitParam();
        room.setNumber(number);
        room.setDomain(server.address());
        room.setNickName("T_1");
        room.setJoinPwd(roomPwd);
        room.setSubject(subject);
        room.setServiceType(ServiceType.WEBCAST);
        room.setCreateTime(time);
        db.insert(room);
    }

    /**
     * The activity goes out through the one-element array because the return value is the list.
     * Idling the main looper runs posted work, so the tiles are laid out before they are counted.
     */
    private RecyclerView startOnList(PlayActivity[] out) {
        out[0] = Robolectric.buildActivity(PlayActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (RecyclerView) out[0].findViewById(R.id.gs_rv_room_list);
    }

    /**
     * getChildAt indexes laid-out children, so i must be below the list's child count.
     */
    private static String title(RecyclerView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText().toString();
    }

    /** Idles the main looper until the fragment tagged so is resumed (bounded). */
    static Fragment await(PlayActivity activity, String tag) throws InterruptedException {
        // At most 200 rounds with a 25 ms sleep, about five seconds. The sleep lets server replies
        // on other threads post work that the next idle() runs.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Fragment f = activity.getFragmentManager().findFragmentByTag(tag);
            if (f != null && f.isResumed()) {
                return f;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("page " + tag + " not shown");
    }

    @Test
    public void savedRoomsFollowCreateTileNewestFirstAndRejoin() throws Exception {
        // Time 2000 is newer than 1000, so "Art class" is listed before "Math class".
        save("1001", "Math class", "", 1000);
        save("1002", "Art class", "pw", 2000);
        PlayActivity[] a = new PlayActivity[1];
        RecyclerView list = startOnList(a);
        // Three tiles: the create tile at index 0 and then the two saved rooms.
        assertEquals(3, list.getChildCount());
        assertEquals(a[0].getString(R.string.gs_roomlist_create), title(list, 0));
        assertEquals("Art class", title(list, 1));
        assertEquals("Math class", title(list, 2));

        // Tile 1 is "Art class", saved with "pw", which matches the room's password.
        list.getChildAt(1).performClick();
        Fragment player = await(a[0], "commitPlayerFragment");
        TextView subject = (TextView) player.getView().findViewById(R.id.gs_tv_subject);
        // The player fills in the subject after its views are created, so the test polls for up to
        // 200 rounds before comparing.
        for (int i = 0; i < 200 && subject.getText().length() == 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Art class", subject.getText().toString());
    }

    @Test
    public void createTileOpensStep1() throws Exception {
        PlayActivity[] a = new PlayActivity[1];
        RecyclerView list = startOnList(a);
        // With no saved rooms, only the create tile is shown.
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).performClick();
        await(a[0], "LoginStep1Fragment");
    }

    @Test
    public void wrongSavedPasswordLogsInAgainAndAsksForIt() throws Exception {
        // The saved password "old" does not match the room's "pw", and the test expects the step-2
        // page, not the player.
        save("1002", "Art class", "old", 2000);
        PlayActivity[] a = new PlayActivity[1];
        RecyclerView list = startOnList(a);
        list.getChildAt(1).performClick();
        await(a[0], "LoginStep2Fragment");
    }

    @Test
    public void loginThatKeepsFailingIsRetriedOnceThenShown() throws Exception {
        // Room 1003's login always answers 4, so the test waits for the error dialog and expects
        // the gs_error_token text.
        save("1003", "Quiz", "", 3000);
        PlayActivity[] a = new PlayActivity[1];
        startOnList(a).getChildAt(1).performClick();
        VideoTests.waitFor("an error dialog",
                () -> ShadowDialog.getLatestDialog().findViewById(R.id.gs_dialog_message) != null);
        TextView msg = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.gs_dialog_message);
        assertEquals(a[0].getString(R.string.gs_error_token), msg.getText().toString());
    }

    @Test
    public void listShownBeforeItsTilesAreLaidOutResumes() throws Exception {
        PlayActivity[] a = new PlayActivity[1];
        startOnList(a);
        // The fragment container is hidden so the tiles are not laid out when the list page is
        // shown again, and the list must still reach resumed.
        a[0].findViewById(R.id.ll_fm_container).setVisibility(View.GONE);
        a[0].goToPage("RoomListFragment", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(await(a[0], "RoomListFragment").isResumed());
    }

    @Test
    public void tileFocusReachesTheCallersListener() {
        final boolean[] focused = new boolean[1];
        // One empty TvInitParam is enough for a tile. The listener records the focus state it is
        // given.
        MyAdapter adapter = new MyAdapter(context, Collections.singletonList(new TvInitParam()), 0,
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        focused[0] = hasFocus;
                    }
                });
        // A plain FrameLayout serves as the parent; the holder is created and bound by hand, with
        // no RecyclerView.
        MyAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(holder, 0);
        // The item's focus listener is called directly, since no real focus change happens here.
        // The assertion shows the adapter passes it on to the caller's listener.
        holder.itemView.getOnFocusChangeListener().onFocusChange(holder.itemView, true);
        assertTrue(focused[0]);
    }

    @Test
    public void backTwiceExits() {
        PlayActivity[] a = new PlayActivity[1];
        startOnList(a);
        // The first BACK leaves the activity running; only the second one finishes it.
        a[0].onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(!a[0].isFinishing());
        a[0].onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a[0].isFinishing());
    }
}
