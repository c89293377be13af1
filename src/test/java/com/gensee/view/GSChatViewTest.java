/*
 * These tests run the library's example activity against a SiteServer started on a rooms file
 * holding one chat room that already contains a private message from Alice. Each test launches
 * ExampleActivity with the server address, the room number and a nickname, then reads the chat
 * list's adapter rows after idling the main looper. They check the received message and the
 * chat-to entry it adds, the empty-message toast, a sent public message, and the "only mine"
 * toggle. They also check the emoji pager's second page and how emoji tags become text. The server
 * is stopped after each test.
 */
package com.gensee.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.gensee.chat.gif.SpanResource;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The chat job through the library's example: ExampleActivity → GSChatView → Player → engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GSChatViewTest {
    /**
     * Room 20000001 scripts one private chat item from user 501, Alice, with text psst, so the
     * list gets a row without any action.
     */
    private static final String ROOMS = "[{\"number\":\"20000001\",\"webcastId\":\"wc-chat\",\"subject\":\"Chat room\","
            + "\"serviceType\":\"webcast\",\"password\":\"\",\"accounts\":[],\"webOnly\":false,"
            + "\"live\":{\"chat\":{\"items\":[{\"userId\":501,\"name\":\"Alice\",\"chatId\":11,"
            + "\"text\":\"psst\",\"private\":true}]}}}]";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set by start and stopped after the test; it stays null when a test never starts a server,
     * which is why stop checks it.
     */
    private SiteServer server;

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * setup() runs create, start and resume, so the activity begins joining before this returns
     * and callers can look up views at once.
     */
    private ExampleActivity start(String number) throws Exception {
        File rooms = tmp.newFile("rooms.json");
        Files.write(rooms.toPath(), ROOMS.getBytes(StandardCharsets.UTF_8));
        server = SiteServer.start(rooms);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                .putExtra(ExampleActivity.EXTRA_DOMAIN, server.address())
                .putExtra(ExampleActivity.EXTRA_NUMBER, number)
                .putExtra(ExampleActivity.EXTRA_NICKNAME, "Me");
        return Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();
    }

    /** the chat list's rows (headers and footers left out), waiting up to 10 s for one ending in last */
    private static List<String> rows(ExampleActivity a, String last) throws InterruptedException {
        // The list is rebuilt on each pass, so the result always reflects the adapter's latest
        // content.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 500; i++) {
            // Chat updates are posted to the main thread, so idling the looper applies them before
            // the adapter is read.
            shadowOf(Looper.getMainLooper()).idle();
            android.widget.ListView lv = (android.widget.ListView) a.findViewById(R.id.example_chat_lv);
            ListAdapter ad = lv.getAdapter();
            rows.clear();
            for (int p = 0; p < ad.getCount(); p++) {
                // Null items are the list's headers and footers, which are skipped.
                if (ad.getItem(p) != null) {
                    rows.add(((TextView) ad.getView(p, null, lv)).getText().toString());
                }
            }
            // When last is null, it waits a fixed 75 passes, about 1.5 s, and returns what is
            // shown, which confirms that nothing new arrived; otherwise it stops as soon as the
            // last row ends with last. After 500 passes it returns the rows as they are and leaves
            // the failure to the assertion.
            if (last == null ? i >= 75 : !rows.isEmpty() && rows.get(rows.size() - 1).endsWith(last)) {
                break;
            }
            Thread.sleep(20);
        }
        return rows;
    }

    @Test
    public void sendsReceivesAndListsChatPartners() throws Exception {
        ExampleActivity a = start("20000001");
        // The GSChatView is the first child of the example_modules container.
        GSChatView chat = (GSChatView) ((android.view.ViewGroup) a.findViewById(R.id.example_modules)).getChildAt(0);
        TextView edit = (TextView) a.findViewById(R.id.example_chat_edit);

        // the scripted private message arrives and its sender becomes chat-to entry 1
        List<String> rows = rows(a, "psst");
        assertEquals("Alice → me: psst", rows.get(rows.size() - 1));
        // The row count before sending; later rows are checked against it.
        int shown = rows.size();
        // Entry 1 is Alice, added when her private message arrived; sendToChatOther(0) then
        // switches back to public chat.
        chat.sendToChatOther(1);
        assertEquals("Alice", ((TextView) a.findViewById(R.id.example_chat_to)).getText().toString());
        chat.sendToChatOther(0);

        // an empty message shows the not-null toast and sends nothing
        edit.setText("");
        a.findViewById(R.id.example_chat_send).performClick();
        assertEquals(a.getString(R.string.example_chat_not_null), ShadowToast.getTextOfLatestToast());
        // Passing null waits the full period, so a message sent by mistake would have time to
        // show.
        assertEquals(shown, rows(a, null).size());

        // a typed public message shows once the engine answers OK
        edit.setText("Hello all");
        a.findViewById(R.id.example_chat_send).performClick();
        rows = rows(a, "Hello all");
        assertEquals(shown + 1, rows.size());
        assertEquals("me: Hello all", rows.get(shown));
        // The edit box is cleared once the message is sent.
        assertEquals("", edit.getText().toString());

        // "only mine" on, off, on: each tap on the shown list's header flips the self list
        android.view.View self = a.findViewById(R.id.example_chat_self_rl);
        for (int visibility : new int[] {android.view.View.VISIBLE, android.view.View.GONE, android.view.View.VISIBLE}) {
            // The only-mine button sits in the header of whichever list is shown, so it is looked
            // up in that list.
            android.view.View list = a.findViewById(self.isShown() ? R.id.example_chat_self_lv : R.id.example_chat_lv);
            list.findViewById(R.id.example_chat_only_mine).performClick();
            // Advancing the clock 100 ms runs delayed work posted by the toggle.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            assertEquals(visibility, self.getVisibility());
        }
    }

    /** The emoji panel's second page holds the emoji after the first 18. */
    @Test
    public void secondEmojiPageHoldsTheRest() throws Exception {
        ExampleActivity a = start("20000001");
        ViewPager vp = (ViewPager) a.findViewById(R.id.example_chat_vp);
        // instantiateItem at the current page plus one builds the second page's GridView directly,
        // without swiping.
        GridView second = (GridView) vp.getAdapter().instantiateItem(vp, vp.getCurrentItem() + 1);
        // The map's key order is the order in which the pages place emoji; the first page takes 18
        // of them.
        List<String> keys = new ArrayList<>(SpanResource.getBrowMap(a).keySet());
        // Guards that the second page has something to compare.
        assertTrue(keys.size() > 18);
        List<Object> shown = new ArrayList<>();
        for (int i = 0; i < second.getAdapter().getCount(); i++) {
            shown.add(second.getAdapter().getItem(i));
        }
        assertEquals(keys.subList(18, keys.size()), shown);
    }

    /** As text, a chat's emoji tags read [Emoji]; a tag without its end marker stays as it is. */
    @Test
    public void imageTagWithoutItsEndMarkerStaysText() {
        // An anonymous subclass with empty hooks, used only to reach replaceGifToText.
        BaseLvView lv = new BaseLvView() {
            protected int getLvId() { return 0; }
            protected void loadMore() { }
            protected void refresh() { }
        };
        // SPAN tags are dropped; the first IMG, closed by custom="false">, becomes " [Emoji] "
        // between hi and there, while the second lacks that ending and is kept as text.
        assertEquals("hi [Emoji] there <IMG src=\"b\">",
                lv.replaceGifToText("<SPAN>hi<IMG src=\"a\" custom=\"false\">there <IMG src=\"b\"></SPAN>"));
    }
}
