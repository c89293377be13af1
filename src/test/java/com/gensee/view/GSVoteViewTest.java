/*
 * Each test writes two vote rooms, starts SiteServer on them and joins a bare Player with the
 * example's vote view attached, through a listener that ignores every callback. The tests then act
 * only on the view: they choose answers, click submit, and read the tip, the toast and the
 * question rows. Room 701's forced vote is refused until every question is answered and then shows
 * the published count; room 702's optional vote is refused when nothing is chosen. Teardown
 * releases the player and stops the site.
 */
package com.gensee.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gensee.common.ServiceType;
import com.gensee.entity.InitParam;
import com.gensee.example.ExampleVoteView;
import com.gensee.gtv.R;
import com.gensee.player.OnPlayListener;
import com.gensee.player.Player;
import com.gensee.stubs.SiteServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A room's vote through the example's vote view, Player.voteSubmit's checks and the engine. */
@RunWith(RobolectricTestRunner.class)
public class GSVoteViewTest {
    /**
     * Room 701 holds forced vote Lunch, with single-choice q1 (Here, There) and text q2, and
     * publishes its result; room 702 holds an optional vote with one multi-choice question
     * offering Tea.
     */
    private static final String ROOMS = "[{number:'701',webcastId:'w701',live:{votes:[{id:'v1',subject:'Lunch',"
            + "force:true,publishResult:true,questions:[{id:'q1',type:'single',text:'Where?',"
            + "answers:[{id:'a1',text:'Here'},{id:'a2',text:'There'}]},{id:'q2',type:'text',text:'Why?'}]}]}},"
            + "{number:'702',webcastId:'w702',live:{votes:[{id:'v2',questions:[{id:'q1',type:'multi',"
            + "answers:[{id:'a1',text:'Tea'}]}]}]}}]";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private SiteServer site;
    /**
     * The player, activity and view are created anew for each test because JUnit builds a new
     * instance per test.
     */
    private final Player player = new Player();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ExampleVoteView view = new ExampleVoteView(activity);

    @After
    public void tearDown() {
        // The player is released before the site stops.
        player.release(activity);
        site.stop();
    }

    private void join(String number) throws Exception {
        // newFile without a name creates a unique file in the test's folder.
        File rooms = tmp.newFile();
        Files.write(rooms.toPath(), ROOMS.getBytes(StandardCharsets.UTF_8));
        site = SiteServer.start(rooms);
        activity.setContentView(view);
        player.setGSVoteView(view);
        InitParam p = new InitParam();
        p.setDomain(site.address());
        p.setNumber(number);
        p.setServiceType(ServiceType.WEBCAST);
        // The listener ignores every callback; the tests observe only the vote view.
        player.join(activity, p, (OnPlayListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{OnPlayListener.class}, (o, m, a) -> null));
    }

    private String text(int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Polls up to 500 times at 10 ms, idling the main looper each time so the view's updates
     * apply.
     */
    private void awaitText(int id, int resId) throws InterruptedException {
        String want = activity.getString(resId);
        for (int i = 0; i < 500 && !want.equals(text(id)); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(want, text(id));
    }

    /**
     * The child indices used below: before submitting, child 1 is q1's RadioGroup and child 3 is
     * q2's EditText; after the result, children 1 and 2 are q1's count rows.
     */
    private LinearLayout questions() {
        return (LinearLayout) view.findViewById(R.id.example_vote_questions);
    }

    private void submit() {
        view.findViewById(R.id.example_vote_submit).performClick();
        // Idling applies the tip and toast updates posted by the click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void forcedVoteIsRefusedWhileAQuestionIsOpenAndACompleteOneReachesTheEngine() throws Exception {
        join("701");
        awaitText(R.id.example_vote_tip, R.string.example_vote_force_tip);
        assertEquals("Lunch", text(R.id.example_vote_subject));

        ((RadioButton) ((RadioGroup) questions().getChildAt(1)).getChildAt(1)).performClick();
        // Only q1 has an answer and q2 is still open, so the forced vote is refused with both a
        // tip and a toast.
        submit();
        assertEquals(activity.getString(R.string.example_vote_force_answer), text(R.id.example_vote_tip));
        assertEquals(activity.getString(R.string.example_vote_force_answer), ShadowToast.getTextOfLatestToast());

        ((EditText) questions().getChildAt(3)).setText("Sunny");
        // There is no idle here, so the submitted tip has to be set during the click itself.
        view.findViewById(R.id.example_vote_submit).performClick();
        assertEquals(activity.getString(R.string.example_vote_submitted), text(R.id.example_vote_tip));
        // The submit button is disabled once the vote is sent.
        assertFalse(view.findViewById(R.id.example_vote_submit).isEnabled());

        // the room publishes its count: one vote, so the refused one was never sent
        awaitText(R.id.example_vote_tip, R.string.example_vote_result);
        // There was the choice, giving "There  1" and "Here  0"; a total of one shows that the
        // refused submission was never sent.
        assertEquals("Here  0", ((TextView) questions().getChildAt(1)).getText().toString());
        assertEquals("There  1", ((TextView) questions().getChildAt(2)).getText().toString());
    }

    @Test
    public void optionalVoteWithNoAnswerIsRefusedWithTwo() throws Exception {
        join("702");
        awaitText(R.id.example_vote_tip, R.string.example_vote_optional_tip);
        // With nothing chosen, the optional vote is refused with the no-answer tip.
        submit();
        assertEquals(activity.getString(R.string.example_vote_no_answer), text(R.id.example_vote_tip));

        ((LinearLayout) questions().getChildAt(1)).getChildAt(0).performClick();
        // Choosing Tea, the first child of q1's layout, is enough for the optional vote to go
        // through.
        submit();
        assertEquals(activity.getString(R.string.example_vote_submitted), text(R.id.example_vote_tip));
    }
}
