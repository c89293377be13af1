/*
 * Checks two remote-video views under Robolectric, whose native graphics mode lets tests read back
 * real drawn pixels. The decode view gets a 300x300 container and a surface announced by hand. It
 * is then fed frames, either through a joined Player or directly. Whether it fitted the video
 * shows in its first child's layout params and its second child's visibility. The soft view draws
 * into a bitmap through a proxy SurfaceHolder, and the tests sample pixels after each render mode.
 */
package com.gensee.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.gensee.common.GenseeConfig;
import com.gensee.media.RenderMode;
import com.gensee.player.Player;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Proxy;

/** Remote video: the decode view over ViDecoder and the engine's frames, the soft-render view. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemoteVideoTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private GSAudoDecodeViewEx decodeView() {
        GSAudoDecodeViewEx view = new GSAudoDecodeViewEx(activity);
        // The fixed 300x300 size is the box every fitting check below is computed against.
        activity.setContentView(view, new ViewGroup.LayoutParams(300, 300));
        // Runs the pending layout so the children exist before the surface is announced.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric has no texture layer: announce the surface as the platform would
        TextureView tv = (TextureView) view.getChildAt(0);
        tv.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 300, 300);
        return view;
    }

    private static void feedKeyFrame(GSAudoDecodeViewEx view, int w, int h) {
        // Each call sends an 8-byte buffer made of the 0,0,0,1 prefix, one header byte and three
        // payload bytes, in this fixed order; the view only fits itself after the full sequence.
        for (int type : new int[]{0x67, 0x68, 0x65}) {
            view.onReceiveFrame(new byte[]{0, 0, 0, 1, (byte) type, 1, 2, 3}, w, h);
        }
    }

    @Test
    public void decodeViewTakesTheRoomsVideoFromTheEngine() throws Exception {
        GSAudoDecodeViewEx view = decodeView();
        View placeholder = view.getChildAt(1);
        ViewGroup.LayoutParams lp = view.getChildAt(0).getLayoutParams();
        // The hard-decode flag is global, so it is saved here and restored in the finally block,
        // keeping other tests unaffected.
        boolean hard = GenseeConfig.isPVHardDecode;
        GenseeConfig.isPVHardDecode = true;
        Player player = VideoTests.join(activity, tmp.newFile(), "{\"living\":true,\"video\":{\"width\":640,\"height\":360}}");
        player.setGSVideoView(view);
        try {
            // Frames come from the engine off the main thread, so this polls; 640x360 in a
            // 300-wide box gives 300*360/640 = 168.75, truncated to 168.
            VideoTests.waitFor("fitted to 16:9", () -> placeholder.getVisibility() == View.GONE
                    && lp.width == 300 && lp.height == 168);
        } finally {
            player.release(activity);
            GenseeConfig.isPVHardDecode = hard;
        }
    }

    @Test
    public void decodeViewDropsRgb565AndRefitsToANewVideoSize() throws Exception {
        GSAudoDecodeViewEx view = decodeView();
        View placeholder = view.getChildAt(1);
        // an RGB565-sized buffer (16-aligned 320x176 x 2) is dropped whatever it holds
        byte[] rgb = new byte[320 * 176 * 2];
        System.arraycopy(new byte[]{0, 0, 0, 1, 0x67}, 0, rgb, 0, 5);
        // Height 170 rounds up to 176, so 320*176*2 = 112640 bytes matches the RGB565 size and the
        // frame is ignored.
        view.onReceiveFrame(rgb, 320, 170);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, placeholder.getVisibility());

        feedKeyFrame(view, 200, 100);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup.LayoutParams lp = view.getChildAt(0).getLayoutParams();
        assertEquals(View.GONE, placeholder.getVisibility());
        assertEquals(300, lp.width);
        // 200x100 fits 300 wide at half height, 150.
        assertEquals(150, lp.height);

        feedKeyFrame(view, 100, 200);
        shadowOf(Looper.getMainLooper()).idle();
        // 100x200 flips it: 300 high and 150 wide.
        assertEquals(150, lp.width);
        assertEquals(300, lp.height);

        // on destroy the view leaves the texture for the platform to release
        TextureView tv = (TextureView) view.getChildAt(0);
        assertTrue(tv.getSurfaceTextureListener().onSurfaceTextureDestroyed(new SurfaceTexture(0)));
    }

    private static boolean is(Bitmap b, int x, int y, int color) {
        int p = b.getPixel(x, y);
        // Compares only red and blue within 40, enough to tell the red frame from the blue fill.
        return Math.abs(Color.red(p) - Color.red(color)) < 40 && Math.abs(Color.blue(p) - Color.blue(color)) < 40;
    }

    @Test
    public void softViewDrawsEachRenderModeWhereItSays() {
        Bitmap out = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // lockCanvas hands back a fresh Canvas over the bitmap, so every redraw lands in it;
        // hashCode returns 1 and every other call returns null.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{SurfaceHolder.class}, (o, m, a) -> m.getName().equals("lockCanvas") ? new Canvas(out)
                        : m.getName().equals("hashCode") ? 1 : null);
        GSVideoViewExs view = new GSVideoViewExs(activity);
        view.setBackgroundColor(Color.BLUE);
        view.surfaceCreated(holder);
        view.surfaceChanged(holder, 0, 200, 100);
        byte[] red = new byte[20 * 20 * 2];
        // Setting each odd byte to 0xf8 makes each little-endian RGB565 pixel 0xF800, full red
        // with no green or blue.
        for (int i = 1; i < red.length; i += 2) {
            red[i] = (byte) 0xf8;
        }
        view.onReceiveFrame(red, 20, 20);
        // adapt (default): scaled 5x to 100x100, centred, fill colour on the sides
        assertTrue(is(out, 100, 50, Color.RED) && is(out, 25, 50, Color.BLUE) && is(out, 175, 50, Color.BLUE));
        // Each setRenderMode redraws at once, so pixels are checked with no looper idle; FILL_XY
        // stretches 10x across and 5x down over the whole 200x100.
        view.setRenderMode(RenderMode.RM_FILL_XY);
        assertTrue(is(out, 3, 50, Color.RED) && is(out, 196, 50, Color.RED) && is(out, 100, 3, Color.RED));
        view.setRenderMode(RenderMode.RM_CENTER);
        // Unscaled and centred, the frame covers x 90..110 and y 40..60, so x 85 and y 35 fall on
        // the fill.
        assertTrue(is(out, 95, 45, Color.RED) && is(out, 85, 50, Color.BLUE) && is(out, 100, 35, Color.BLUE));
        view.setRenderMode(RenderMode.RM_FILL_CENTER_CROP);
        // Crop scales by the larger factor, 10, to 200x200, covering the whole surface.
        assertTrue(is(out, 3, 3, Color.RED) && is(out, 196, 96, Color.RED));

        assertSame(red, view.getData());
        assertEquals(20, view.getVideoWidth());
        assertEquals(20, view.getVideoHeight());
        view.renderDefault();
        // renderDefault drops the held frame and paints only the background.
        assertTrue(is(out, 100, 50, Color.BLUE));
        assertNull(view.getData());
    }
}
