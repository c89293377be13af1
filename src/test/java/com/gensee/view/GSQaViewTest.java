/*
 * These tests script a Q&A room for the example activity through a rooms file served by
 * SiteServer, then read the Q&A list's adapter as "owner: question | answerOwner: answer" rows.
 * One test checks that an asked question shows once, that a scripted cancel removes the scripted
 * question with its answer, and that "only mine" lists the asked question from the database. The
 * other checks a room with Q&A disabled: it refuses new questions, shows the mute hint, and has
 * its view cleared when the activity is destroyed. Teardown destroys the activity if a test has
 * not, and stops the server.
 */
package com.gensee.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.gensee.entity.qa.RtQaMsg;
import com.gensee.example.ExampleActivity;
import com.gensee.gtv.R;
import com.gensee.stubs.SiteServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Issue 7: the example's Q&A view over Player and the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GSQaViewTest {
    /**
     * Gives each test a fresh directory for rooms.json.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SiteServer server;
    /**
     * Kept so that stop can tear the activity down; a test that destroys it itself sets this to
     * null to avoid a second destroy.
     */
    private ActivityController<ExampleActivity> controller;

    /**
     * The qa JSON is inserted into room 7001's live object, so each test scripts its own Q&A items
     * and enable flag.
     */
    private ExampleActivity join(String qa) throws Exception {
        File f = tmp.newFile("rooms.json");
        Files.write(f.toPath(), ("[{\"number\":\"7001\",\"webcastId\":\"wc-qa\",\"subject\":\"Q&A\","
                + "\"serviceType\":\"webcast\",\"password\":\"\",\"accounts\":[],\"webOnly\":false,"
                + "\"live\":{\"living\":true,\"qa\":" + qa + "}}]").getBytes(StandardCharsets.UTF_8));
        server = SiteServer.start(f);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                .putExtra(ExampleActivity.EXTRA_DOMAIN, server.address())
                .putExtra(ExampleActivity.EXTRA_NUMBER, "7001")
                .putExtra(ExampleActivity.EXTRA_NICKNAME, "Me");
        // setup() creates, starts and resumes the activity, which starts the join.
        controller = Robolectric.buildActivity(ExampleActivity.class, intent).setup();
        return controller.get();
    }

    @After
    public void stop() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (server != null) {
            server.stop();
        }
    }

    /** the rows of a list as "owner: question | answerOwner: answer" */
    private static List<String> rows(ExampleActivity a, int listId) {
        // Adapter items that are not RtQaMsg are skipped.
        ListAdapter adapter = ((ListView) a.findViewById(listId)).getAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof RtQaMsg) {
                RtQaMsg m = (RtQaMsg) adapter.getItem(i);
                // An empty answer leaves out the suffix, giving for example "Ann: When is the
                // break?".
                rows.add(m.getQuestOwnerName() + ": " + m.getQuestion()
                        + ("".equals(m.getAnswer()) ? "" : " | " + m.getAnswerOwner() + ": " + m.getAnswer()));
            }
        }
        return rows;
    }

    private static void await(ExampleActivity a, String expected) throws InterruptedException {
        // Compares the row list's toString up to 600 times at 20 ms, about 12 s, idling the main
        // looper on each pass.
        for (int i = 0; i < 600 && !rows(a, R.id.example_qa_lv).toString().equals(expected); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(expected, rows(a, R.id.example_qa_lv).toString());
    }

    private static void ask(ExampleActivity a, String question) {
        ((EditText) a.findViewById(R.id.example_qa_edit)).setText(question);
        // The click sends the question typed into the edit box.
        a.findViewById(R.id.example_qa_send).performClick();
    }

    @Test
    public void scriptedQaShowsTheAskedQuestionOnceAndTheCancelRemovesTheScriptedOne() throws Exception {
        // Three items for q1: the question, the same question with an answer from Host, and a
        // cancel carrying onAsk and at 500.
        ExampleActivity a = join("{\"items\":["
                + "{\"questionId\":\"q1\",\"question\":\"When is the break?\",\"questionOwner\":\"Ann\",\"ownerId\":501},"
                + "{\"questionId\":\"q1\",\"question\":\"When is the break?\",\"questionOwner\":\"Ann\",\"ownerId\":501,"
                + "\"answerId\":\"a1\",\"answer\":\"At ten\",\"answerOwner\":\"Host\"},"
                + "{\"questionId\":\"q1\",\"cancel\":true,\"onAsk\":true,\"at\":500}]}");
        await(a, "[Ann: When is the break?, Ann: When is the break? | Host: At ten]");
        // The mute hint stays hidden while Q&A is enabled.
        assertEquals(View.GONE, a.findViewById(R.id.example_qa_mute).getVisibility());

        // asking: the room relays the question back (Player drops the echo, so it shows once,
        // unanswered) and then cancels q1, which comes without an owner: Player fills it in and
        // the view drops the question with its answer
        ask(a, "Slides?");
        await(a, "[Me: Slides?]");
        // Waiting 1.5 s gives the cancel time to arrive and lets any second copy of the question
        // show before the list is checked again.
        Thread.sleep(1500);
        await(a, "[Me: Slides?]");

        // only mine: the asked question, read back from the database
        a.findViewById(R.id.example_qa_only_mine).performClick();
        // The self list is filled asynchronously, so it is polled for up to 300 passes of 20 ms.
        for (int i = 0; i < 300 && rows(a, R.id.example_qa_self_lv).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("[Me: Slides?]", rows(a, R.id.example_qa_self_lv).toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.example_qa_self_rl).getVisibility());
    }

    @Test
    public void aRoomWithoutQuestionsShowsItTakesNoneAndReleaseClearsTheView() throws Exception {
        // enable is false, yet the scripted item is still listed.
        ExampleActivity a = join("{\"enable\":false,\"items\":[{\"questionId\":\"q1\",\"question\":\"Hi\","
                + "\"questionOwner\":\"Ann\",\"ownerId\":501}]}");
        await(a, "[Ann: Hi]");
        // The mute hint is shown because the room takes no questions.
        assertEquals(View.VISIBLE, a.findViewById(R.id.example_qa_mute).getVisibility());
        ask(a, "Slides?");
        // After 1.5 s the list is unchanged, so the asked question was not accepted.
        Thread.sleep(1500);
        await(a, "[Ann: Hi]");

        // leaving releases the player, which clears the view
        controller.pause().stop().destroy();
        // Set to null so that the teardown does not destroy the activity a second time.
        controller = null;
        // The destroyed activity's views can still be read, and the list is empty.
        await(a, "[]");
        assertEquals(View.GONE, a.findViewById(R.id.example_qa_mute).getVisibility());
    }
}
