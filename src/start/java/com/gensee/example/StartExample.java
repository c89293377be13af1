/*
 * Drives ExampleActivity through Robolectric against a SiteServer, with every UI step run on the
 * test thread. Background work gets time through run, which alternates draining the paused main
 * looper with real sleeps. Output is gathered into one StringBuilder from the status view, the
 * chat and Q&A adapters, and StartVote.describe, then written with a PNG of the decor view.
 */
package com.gensee.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gensee.entity.qa.RtQaMsg;
import com.gensee.gtv.R;
import com.gensee.stubs.SiteServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Starts the library's example (not a test; surefire runs it only when named):
 * mvn -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false [-Dexample.number=10000001]
 * Starts the site stand-in with stubs/rooms.json, starts ExampleActivity on room example.number
 * (default 10000001) as user "Example", waits for the room's scripted chat, sends one public
 * message, asks one question, answers and submits the room's scripted vote, then prints the chat
 * list's, the Q&A list's and the vote view's texts (also in target/example.txt) and writes a
 * picture of the screen to target/example.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class StartExample {

    /**
     * Marked as a test only so surefire can run it by name; nothing is asserted, and any exception
     * ends the run.
     */
    @Test
    public void start() throws Exception {
        SiteServer server = SiteServer.start(new File("stubs/rooms.json"));
        StringBuilder out = new StringBuilder("Site stand-in: " + server.address() + "\n");
        // server.address() becomes the domain extra, and the room number falls back to "10000001"
        // when example.number is unset.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                .putExtra(ExampleActivity.EXTRA_DOMAIN, server.address())
                .putExtra(ExampleActivity.EXTRA_NUMBER, System.getProperty("example.number", "10000001"))
                .putExtra(ExampleActivity.EXTRA_NICKNAME, "Example");
        // setup() takes the activity through its lifecycle to a resumed, visible state; run(4000)
        // then gives the room's scripted chat about four seconds to arrive.
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();
        run(4000);

        TextView edit = (TextView) activity.findViewById(R.id.example_chat_edit);
        edit.setText("Hello from the example [smile]");
        // The clicks return at once; their replies arrive during run(2500).
        activity.findViewById(R.id.example_chat_send).performClick();
        ((TextView) activity.findViewById(R.id.example_qa_edit)).setText("Will there be a recording?");
        activity.findViewById(R.id.example_qa_send).performClick();
        StartVote.answerAndSubmit(activity);
        run(2500);

        out.append(((TextView) activity.findViewById(R.id.example_status)).getText()).append('\n');
        out.append("Chat list:\n");
        ListView lv = (ListView) activity.findViewById(R.id.example_chat_lv);
        ListAdapter adapter = lv.getAdapter();
        // getView with a null convertView builds a fresh row for each position, including rows off
        // screen; only TextView rows with a non-null item are printed.
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, lv);
            if (row instanceof TextView && adapter.getItem(i) != null) {
                out.append("  ").append(((TextView) row).getText()).append('\n');
            }
        }

        out.append("Q&A list:\n");
        ListAdapter qa = ((ListView) activity.findViewById(R.id.example_qa_lv)).getAdapter();
        for (int i = 0; i < qa.getCount(); i++) {
            // Only RtQaMsg items are listed, and the answer line is skipped only when the answer
            // equals the empty string.
            if (qa.getItem(i) instanceof RtQaMsg) {
                RtQaMsg m = (RtQaMsg) qa.getItem(i);
                out.append("  ").append(m.getQuestOwnerName()).append(": ").append(m.getQuestion()).append('\n');
                if (!"".equals(m.getAnswer())) {
                    out.append("    ").append(m.getAnswerOwner()).append(": ").append(m.getAnswer()).append('\n');
                }
            }
        }

        out.append("Vote view:\n");
        StartVote.describe(activity.voteView, out);

        View root = activity.getWindow().getDecorView();
        // Sized from the decor view laid out under the qualifiers w1280dp-h720dp at mdpi, where 1
        // dp is 1 px, so about 1280 by 720 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/example.png");
        // Creates target/ when no build has made it yet, so the stream can open.
        png.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        out.append("Screen picture: ").append(png.getAbsolutePath()).append('\n');
        Files.write(new File("target/example.txt").toPath(), out.toString().getBytes(StandardCharsets.UTF_8));
        System.out.print(out);
        server.stop();
    }

    /** lets the engine, the chat queue and the main looper run for ms */
    private static void run(long ms) throws InterruptedException {
        // A wall-clock deadline: run(4000) makes about 200 rounds of idle plus a 20 ms sleep,
        // letting other threads post work between drains.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // idleFor moves the paused looper's clock ahead one second, so delayed posts due in that
        // time run before returning.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }
}
