/*
 * Tests the bug-report actions, which upload the app's log file to the site of the last login.
 * setUp starts a SiteServer with one room, clears earlier login state and builds PlayActivity.
 * Before any login, the button only shows a toast and the server records no upload. After a login
 * through the step-1 form, the player's error-report entry uploads the log, and the test checks
 * the one upload's path, query and body.
 */
package com.gensee.gtv.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.widget.EditText;

import com.gensee.gtv.R;
import com.gensee.gtv.activity.PlayActivity;
import com.gensee.gtv.activity.PlayActivityTest;
import com.gensee.gtv.service.LogCatService;
import com.gensee.stubs.SiteServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Issue 5: the bug-report buttons send the app's log to the last login's upload address. */
@RunWith(RobolectricTestRunner.class)
public class BugReportTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private SiteServer server;
    private PlayActivity activity;

    @Before
    public void setUp() throws Exception {
        File rooms = tmp.newFile("rooms.json");
        // This room has no "live" section; the test only needs the login to reach the player page.
        Files.write(rooms.toPath(), ("[{\"number\":\"1001\",\"webcastId\":\"w1001\",\"subject\":\"Math class\","
                + "\"serviceType\":\"webcast\",\"password\":\"\",\"accounts\":[]}]").getBytes(StandardCharsets.UTF_8));
        server = SiteServer.start(rooms);
        new PlayActivityTest().freshProcess(); // no login yet
        activity = Robolectric.buildActivity(PlayActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Unlike an assert-based wait, this gives up quietly after 200 rounds of about 25 ms; the
     * assertions that follow then report the failure.
     */
    private void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void beforeAnyLoginTellsThereIsNoAddressAndSendsNothing() {
        activity.findViewById(R.id.gs_bt_bug_report).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The message tells the user there is no upload address yet.
        assertEquals(activity.getString(R.string.gs_log_no_address), ShadowToast.getTextOfLatestToast());
        // uploads() holds every request the server has received, so it must be empty here.
        assertTrue(server.uploads().isEmpty());
    }

    @Test
    public void afterALoginPlayerMenuSendsTheLogToTheSite() throws Exception {
        // A known log line is written first so the uploaded body can be compared byte for byte.
        File log = LogCatService.getLogFile(activity);
        Files.write(log.toPath(), "12-12 10:00:00.000 I/GenseeLog: joined\n".getBytes(StandardCharsets.UTF_8));
        ((EditText) activity.findViewById(R.id.gs_et_domain)).setText(server.address());
        ((EditText) activity.findViewById(R.id.gs_et_roomnumber)).setText("1001");
        // Clicking step 1 with the server's address and room 1001 is a real login, which sets the
        // address the report is sent to.
        activity.findViewById(R.id.gs_bt_login_step1).performClick();
        final Fragment[] player = new Fragment[1];
        // The lambda stores the fragment it finds, so the test can use it once the wait ends.
        idleUntil(() -> (player[0] = activity.getFragmentManager().findFragmentByTag("commitPlayerFragment")) != null
                && player[0].isResumed());

        player[0].getView().findViewById(R.id.gs_mode_error_report).performClick();
        // The success toast is the signal that the upload has finished.
        idleUntil(() -> activity.getString(R.string.gs_log_send_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.uploads().size());
        SiteServer.Upload upload = server.uploads().get(0);
        assertEquals("/upload", upload.path);
        // The query must name the room's webcastId, w1001. The query text is also the failure
        // message.
        assertTrue(upload.query, upload.query.contains("webcastId=w1001"));
        assertEquals("12-12 10:00:00.000 I/GenseeLog: joined\n", new String(upload.body, StandardCharsets.UTF_8));
    }
}
