/*
 * Checks that joining a room whose site entry has a document makes the player page's GSDocViewGx
 * show that page in adapt mode, then renders the view into a bitmap to check where the page lands.
 * The room JSON sets a 160×40 green page, which is 4:1. NATIVE graphics mode makes Robolectric
 * draw real pixels, so pixel checks can pass. loginStep1 starts the same join the app uses, with
 * the local site's address as the domain.
 */
package com.gensee.gtv.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.gensee.common.ServiceType;
import com.gensee.entity.InitParam;
import com.gensee.gtv.R;
import com.gensee.gtv.activity.PlayActivity;
import com.gensee.pdu.IGSDocView;
import com.gensee.stubs.SiteServer;
import com.gensee.view.GSDocViewGx;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The player page's doc view shows the room's document page from the engine, fitted (adapt). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerFragmentDocTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void playerPageShowsTheRoomsDocumentPage() throws Exception {
        File f = tmp.newFile("rooms.json");
        // 160 by 40 gives a 4:1 aspect ratio, which the pixel checks below depend on.
        Files.write(f.toPath(), ("[{\"number\":\"7\",\"webcastId\":\"wc-doc-7\",\"subject\":\"Doc room\",\"serviceType\":\"webcast\","
                + "\"live\":{\"living\":true,\"doc\":{\"width\":160,\"height\":40,\"color\":\"#00FF00\"}}}]")
                .getBytes(StandardCharsets.UTF_8));
        SiteServer site = SiteServer.start(f);
        PlayActivity activity = Robolectric.buildActivity(PlayActivity.class).setup().get();
        InitParam p = new InitParam();
        p.setDomain(site.address());
        p.setNumber("7");
        p.setNickName("tv");
        p.setServiceType(ServiceType.WEBCAST);
        activity.loginStep1(p);

        GSDocViewGx doc = null;
        // Polls up to 1000 rounds of 20 ms, about 20 seconds, until the doc view exists, has a
        // page and is visible.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            doc = (GSDocViewGx) activity.findViewById(R.id.gs_docview);
            if (doc != null && doc.getDocPage() != null && doc.getVisibility() == View.VISIBLE) {
                break;
            }
            Thread.sleep(20);
        }
        site.stop();
        assertNotNull(doc.getDocPage());
        assertEquals(View.VISIBLE, doc.getVisibility());
        // SHOW_ADPT_VIEW is the fitted mode named in the class comment.
        assertEquals(IGSDocView.SHOW_ADPT_VIEW, doc.getShowMode());

        // the audio + document mode shows the document full screen
        activity.findViewById(R.id.gs_mode_audio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The size is read after the mode click and idle(), so it reflects the full-screen
        // document layout.
        int w = doc.getWidth(), h = doc.getHeight();
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        doc.draw(new Canvas(b));
        // a 4:1 page fits the view's width, centred; the view's background above and below it
        int pageH = Math.round(w / 4f);
        int bg = activity.getResources().getColor(R.color.gs_doc_bg_default);
        assertEquals(Color.GREEN, b.getPixel(w / 2, h / 2));
        // Two pixels in from the left edge shows that the page fills the full width.
        assertEquals(Color.GREEN, b.getPixel(2, (h - pageH) / 2 + 2));
        assertEquals(bg, b.getPixel(w / 2, (h - pageH) / 2 - 2));
        assertEquals(bg, b.getPixel(w / 2, (h + pageH) / 2 + 2));
    }
}
