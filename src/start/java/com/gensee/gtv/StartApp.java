package com.gensee.gtv;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.gensee.gtv.activity.PlayActivity;
import com.gensee.stubs.SiteServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The start command (not a test; surefire runs it only when named):
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dstart.number=10000001]
 * Starts the site stand-in with stubs/rooms.json, starts the app as Android would (the manifest's
 * GTVApplication, then the launcher PlayActivity), writes a picture of the first screen to
 * target/start.png and prints the screen's texts (also written to target/start.txt). With
 * start.number it first types the stand-in's address and that room number on login step 1 and
 * presses join, as a user would, and shows the screen that the join leads to.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StringBuilder out = new StringBuilder();
        SiteServer server = null;
        // A failed start is only reported: the first screen is still drawn, and no join is tried.
        try {
            server = SiteServer.start(new File("stubs/rooms.json"));
            out.append("Site stand-in: ").append(server.address())
                    .append("  (type it as the domain on login step 1)\n");
        } catch (Exception e) {
            out.append("Site stand-in not started: ").append(e).append('\n');
        }

        PlayActivity activity = Robolectric.buildActivity(PlayActivity.class).setup().get();
        // Runs what creation posted to the main looper before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The empty default means the first screen is shown without a join.
        String number = System.getProperty("start.number", "");
        if (server != null && !number.isEmpty()) {
            ((EditText) activity.findViewById(R.id.gs_et_domain)).setText(server.address());
            ((EditText) activity.findViewById(R.id.gs_et_roomnumber)).setText(number);
            activity.findViewById(R.id.gs_bt_login_step1).performClick();
            // the login and the join answer off the main thread: let them arrive
            for (int i = 0; i < 100; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }

        // The same size as the window the qualifiers set, one pixel per dp at mdpi.
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        png.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        out.append("Screen picture: ").append(png.getAbsolutePath()).append('\n');
        out.append("Screen texts:\n");
        texts(root, out);

        Files.write(new File("target/start.txt").toPath(), out.toString().getBytes(StandardCharsets.UTF_8));
        System.out.print(out);
    }

    /** Each shown TextView's text; an empty field shows its hint in brackets. */
    private static void texts(View view, StringBuilder out) {
        // False when the view or any parent is hidden, so the whole subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String text = tv.getText().toString();
            // Hints are shown only for EditText; a plain TextView with no text prints nothing.
            if (text.isEmpty() && view instanceof EditText && tv.getHint() != null) {
                text = "[" + tv.getHint() + "]";
            }
            if (!text.isEmpty()) {
                out.append("  ").append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }
}
