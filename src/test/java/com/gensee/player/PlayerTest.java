/*
 * Each test drives a Player subclass that skips the site login: it builds the login entity from
 * the InitParam number and joins directly. The rooms are read from a JSON file that is written and
 * passed to Rooms.load before every test. A dynamic proxy records every OnPlayListener callback as
 * a string in events, and every OnTaskRet answer goes into answers. Both lists are synchronized
 * because callbacks arrive on other threads while await polls them. The tests check the callback
 * order of a join, the reuse of one player after leave and release, Q&A dispatch, and the media
 * calls together with their answers.
 */
package com.gensee.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.gensee.entity.InitParam;
import com.gensee.entity.LoginResEntity;
import com.gensee.routine.UserInfo;
import com.gensee.stubs.Rooms;
import com.gensee.taskret.OnTaskRet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Player's join/leave/release, its dispatch of the engine's callbacks and its media calls. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Gives each test its own directory for rooms.json and the shared file, removed after the
     * test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * The list is synchronized because the proxy adds to it from engine threads while the test
     * thread reads and clears it.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> answers = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Records each answer as "ok desc", for example "true handUp true", which is the exact form
     * await looks for.
     */
    private final OnTaskRet taskRet = new OnTaskRet() {
        @Override
        public void onTaskRet(boolean ok, int id, String desc) {
            answers.add(ok + " " + desc);
        }
    };
    /**
     * The proxy implements every OnPlayListener method without naming them; each call is recorded
     * as the method name followed by its arguments, separated by spaces.
     */
    private final OnPlayListener listener = (OnPlayListener) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class[]{OnPlayListener.class}, (p, m, args) -> {
                StringBuilder sb = new StringBuilder(m.getName());
                // A proxy receives null args for methods without parameters, so the empty array
                // makes such calls record only their name, for example "onVideoBegin".
                for (Object a : args == null ? new Object[0] : args) {
                    // A UserInfo is recorded by its name and a UserInfo array by its first
                    // element's name, so joining Ann records "onUserJoin Ann"; other values use
                    // their toString.
                    sb.append(' ').append(a instanceof UserInfo ? ((UserInfo) a).getName()
                            : a instanceof UserInfo[] ? ((UserInfo[]) a)[0].getName() : a);
                }
                events.add(sb.toString());
                // Null is the result of every recorded call, which suits listener methods that
                // return nothing.
                return null;
            });

    /** a player whose login gives the entity of the room named by InitParam's number */
    private final Player player = new Player() {
        // The entity uses webcast id "wid-<number>" and subject "Room <number>", so number "1"
        // selects the wid-1 room in rooms.json and onSubject reports "Room 1".
        @Override
        protected void initWithParam(Context context, InitParam initParam) {
            LoginResEntity e = new LoginResEntity();
            e.setWebcastId("wid-" + initParam.getNumber());
            e.setWebcastSubject("Room " + initParam.getNumber());
            e.setServicetype("0");
            e.setSiteId(3);
            e.setUserId(1000);
            e.setNickName("me");
            joinRoom(context, e);
        }
    };

    /**
     * Runs before each test, so every test sees both rooms: room 1 is living with video, a
     * document, one roster user (Ann) and one answered question; room 2 only sets joinResult 12.
     */
    @Before
    public void rooms() throws Exception {
        File f = tmp.newFile("rooms.json");
        Files.write(f.toPath(), ("[{\"number\":\"1\",\"webcastId\":\"wid-1\",\"live\":{\"living\":true,"
                + "\"video\":{\"width\":640,\"height\":360},\"doc\":{\"width\":800,\"height\":600,\"name\":\"d\"},"
                + "\"roster\":[{\"userId\":5,\"name\":\"Ann\",\"role\":\"host\"}],"
                + "\"qa\":{\"items\":[{\"questionId\":\"q1\",\"answer\":\"A\"}]}}},"
                + "{\"number\":\"2\",\"webcastId\":\"wid-2\",\"live\":{\"joinResult\":12}}]")
                .getBytes(StandardCharsets.UTF_8));
        // The rooms are loaded before any join in the test runs.
        Rooms.load(f);
    }

    /**
     * join returns before its callbacks arrive, so each caller follows it with await.
     */
    private void join(String number) {
        InitParam p = new InitParam();
        p.setNumber(number);
        player.join(ctx, p, listener);
    }

    /**
     * Polls up to 500 times at 10 ms, about 5 s, then fails with the list's content in the
     * message.
     */
    private void await(List<String> list, String item) throws InterruptedException {
        for (int i = 0; i < 500 && !list.contains(item); i++) {
            Thread.sleep(10);
        }
        assertTrue(item + " not in " + list, list.contains(item));
    }

    @Test
    public void joinDispatchesTheRoomInOrderAndReleaseLeavesThePlayerReusable() throws Exception {
        join("1");
        // onPageSize is the last callback of room 1's join, so once it is present the exact
        // comparison below sees the whole sequence.
        await(events, "onPageSize 0 800 600");
        assertEquals(Arrays.asList("onSubject Room 1", "onJoin 6", "onUserJoin Ann", "onRosterTotal 2",
                "onPublish true", "onVideoBegin", "onVideoSize 640 360 false", "onDocSwitch 1 d",
                "onPageSize 0 800 600"), events);

        // After clearing, only callbacks from the leave onward are compared.
        events.clear();
        player.leave();
        await(events, "onLeave 0");
        // The same Player instance joins again after release, which checks that it can be reused.
        player.release(ctx);

        join("2");
        await(events, "onJoin 12");
        // The extra 100 ms lets any late callback arrive, so the exact equality also catches
        // extras after onJoin 12.
        Thread.sleep(100);
        // The leave's onLeave 0 is still in the list because events is not cleared again before
        // the second join.
        assertEquals(Arrays.asList("onLeave 0", "onSubject Room 2", "onJoin 12"), events);
        // a refused room takes no calls
        assertFalse(player.handUp(true, taskRet));
        // The refusal is reported twice: as a false return and as a false answer that gives the
        // reason.
        await(answers, "false handUp true: not in a room");
    }

    @Test
    public void anAnswerToAQuestionNotAskedHereReachesTheQaListener() throws Exception {
        // The listener is set before join so that room 1's scripted answer reaches it.
        player.setOnQaListener(new OnQaListener() {
            @Override
            public void onQa(String qId, String q, String qOwner, String aId, String a, String aOwner,
                             int qTime, int aTime, long ownerId, boolean cancel) {
                events.add("onQa " + qId + " " + a + " " + ownerId);
            }

            @Override
            public void onQaMute(boolean isMute) {
            }

            @Override
            public void onRoomMute(boolean isMute) {
            }
        });
        join("1");
        // Room 1's Q&A item gives no ownerId, and the expected row carries 0.
        await(events, "onQa q1 A 0");
        player.release(ctx);
    }

    @Test
    public void mediaCallsReachTheEngineAndAnswer() throws Exception {
        join("1");
        await(events, "onPageSize 0 800 600");

        player.audioSet(true);
        // Reads Player's private mPlayer field and then the engine's private audioClosed flag;
        // renaming either field breaks this test at run time.
        Field f = Player.class.getDeclaredField("mPlayer");
        f.setAccessible(true);
        Object engine = f.get(player);
        Field closed = NativePlayer.class.getDeclaredField("audioClosed");
        closed.setAccessible(true);
        assertTrue((Boolean) closed.get(engine));

        player.videoSet(true);
        // Closing video is reported as onVideoEnd.
        await(events, "onVideoEnd");

        assertTrue(player.switchRate(VideoRate.RATE_LOW, taskRet));
        // A second switch to the rate already set returns false, so only one "true switchRate 1"
        // answer is expected.
        assertFalse(player.switchRate(VideoRate.RATE_LOW, taskRet));
        assertTrue(player.setIdcId("idc-2", taskRet));
        // The IDC set by setIdcId reads back at once.
        assertEquals("idc-2", player.getCurIdc());
        assertTrue(player.openMic(ctx, true, taskRet));
        assertTrue(player.inviteAck(1, true, taskRet));
        assertTrue(player.rollCallAck(true, taskRet));
        assertTrue(player.handUp(true, taskRet));
        assertTrue(player.getUserInfoById(new long[]{5}, taskRet));
        await(events, "onGetUserInfo Ann");

        File src = tmp.newFile("share.txt");
        Files.write(src.toPath(), "shared".getBytes(StandardCharsets.UTF_8));
        // The dl directory does not exist yet, so the download has to create it.
        File dest = new File(tmp.getRoot(), "dl/share.txt");
        // A file: URI lets the download run without a network.
        String url = src.toURI().toString();
        assertTrue(player.downloadShareFile(url, dest.getPath(), taskRet));
        // The callback carries 0, the URL and the destination path.
        await(events, "onFileShareDl 0 " + url + " " + dest.getPath());
        assertEquals("shared", new String(Files.readAllBytes(dest.toPath()), StandardCharsets.UTF_8));

        // Each call above answers "true <desc>"; because await checks containment, the answers may
        // arrive in any order.
        for (String a : new String[]{"switchRate 1", "setIdcId idc-2", "openMic true", "handleInvite 1 true",
                "handleRollCall true", "handUp true", "getUserInfoById", "dlFileShare " + url}) {
            await(answers, "true " + a);
        }
        // Releasing at the end frees the engine before the next test.
        player.release(ctx);
    }
}
