/*
 * One test joins a living room through VideoTests, attaches a LocalVideoView, and feeds preview
 * frames from a Robolectric camera with a 90-degree sensor. It checks the frame size the engine
 * takes in landscape, portrait and 16:9, then strips the row padding from a 176x144 frame on its
 * way to a replaced video core. Finally it switches to hardware encoding with a scripted AVC
 * encoder and checks the formats of the first three packets. The other test runs VideoHardEncoded
 * without a core and waits for its slice callbacks.
 */
package com.gensee.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;

import com.gensee.player.EngineVideo;
import com.gensee.player.Player;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;

import java.util.Arrays;
import java.util.List;

/** Local video: camera frames through LocalVideoView into the engine, soft and hard encoded. */
@RunWith(RobolectricTestRunner.class)
public class LocalVideoTest {
    /**
     * Holds the rooms file that VideoTests.join writes.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * The size of the last frame the engine took, as "WxH".
     */
    private static String lastTaken(EngineVideo ev) {
        return ev.getLastTaken().width + "x" + ev.getLastTaken().height;
    }

    @Test
    public void cameraFramesReachTheEngineSoftThenHardEncoded() throws Exception {
        // Registering a back camera with a 90-degree sensor orientation gives openCamera a camera
        // to find and sets the rotation that portrait applies.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        Player player = VideoTests.join(activity, tmp.newFile(), "{\"living\":true}");
        LocalVideoView view = new LocalVideoView(activity);
        try {
            activity.setContentView(view);
            // The requested size; the nearest supported preview size, 320x240, is the one used.
            view.setVideoSize(300, 200);
            player.setLocalVideoView(view);
            // Retries openCamera until the join completes and the call returns true.
            VideoTests.waitFor("joined", () -> player.openCamera(activity, true, null));
            shadowOf(Looper.getMainLooper()).idle();
            // Calling surfaceCreated by hand starts the preview on the view's holder.
            view.surfaceCreated(view.getHolder());
            Camera camera = view.getCamera();
            assertTrue(shadowOf(camera).isPreviewing());
            EngineVideo ev = VideoTests.engineVideo(player);
            // An NV21-sized 320x240 frame: 320*240*3/2 = 115200 bytes.
            byte[] frame = new byte[320 * 240 * 3 / 2];

            // the supported size nearest 300x200; landscape sends the sensor picture as it is
            shadowOf(camera).invokePreviewCallback(frame);
            assertEquals(1, ev.getTakenFrames());
            assertEquals("320x240", lastTaken(ev));
            view.setOrientation(ILocalVideoView.ORIENTATION_PORTRAIT);
            shadowOf(camera).invokePreviewCallback(frame);
            // Portrait swaps the dimensions to 240x320 because of the 90-degree sensor.
            assertEquals("240x320", lastTaken(ev));
            assertEquals(90, shadowOf(camera).getDisplayOrientation());
            view.setOrientation(ILocalVideoView.ORIENTATION_LANDSCAPE_16_9);
            shadowOf(camera).invokePreviewCallback(frame);
            // 320*9/16 = 180, and the engine takes 176, the largest multiple of 16 not above it.
            assertEquals("320x176", lastTaken(ev));

            // Android's 176x144 frame: Y rows of 176, then V and U rows of ALIGN(88, 16) = 96
            Camera.Parameters params = camera.getParameters();
            // Adds 176x144 to the supported sizes so that the next open can use it exactly.
            shadowOf(params).addSupportedPreviewSize(176, 144);
            camera.setParameters(params);
            // portrait before reopening: Robolectric stores the display orientation as the sensor's
            view.setOrientation(ILocalVideoView.ORIENTATION_PORTRAIT);
            view.setVideoSize(176, 144);
            // 176*144 = 25344 Y bytes, then two chroma planes of 96*72 = 6912 bytes each, 39168
            // bytes in total.
            byte[] small = new byte[176 * 144 + 2 * 96 * 72];
            // Padding keeps the value 9, which the data rows never use.
            Arrays.fill(small, (byte) 9);  // row padding
            for (int r = 0; r < 72; r++) {
                // In each of the 72 rows, the first 88 bytes are set to 2 in the V plane and 3 in
                // the U plane.
                Arrays.fill(small, 176 * 144 + r * 96, 176 * 144 + r * 96 + 88, (byte) 2);
                Arrays.fill(small, 176 * 144 + 96 * 72 + r * 96, 176 * 144 + 96 * 72 + r * 96 + 88, (byte) 3);
            }
            // One-element arrays let the lambda hand its results back to the test.
            byte[][] sent = new byte[1][];
            int[] size = new int[2];
            // The replacement core records the frame and its size and reports the whole frame as
            // taken.
            view.setVideoCore((d, p) -> {
                size[0] = p.width;
                size[1] = p.height;
                return (sent[0] = d).length;
            });
            shadowOf(view.getCamera()).invokePreviewCallback(small);
            // 88*72 = 6336 bytes per plane once the padding is dropped.
            byte[] v = new byte[6336];
            byte[] u = new byte[6336];
            Arrays.fill(v, (byte) 2);
            Arrays.fill(u, (byte) 3);
            // Portrait rotates 176x144 to 144x176.
            assertEquals("144x176", size[0] + "x" + size[1]);
            // 25344 + 6336 + 6336 = 38016 bytes, which is 176*144*3/2.
            assertEquals(176 * 144 * 3 / 2, sent[0].length);
            // The V plane comes first, then the U plane, each holding only its data value, so none
            // of the padding 9s remain.
            assertTrue(Arrays.equals(v, Arrays.copyOfRange(sent[0], 176 * 144, 176 * 144 + 6336)));
            assertTrue(Arrays.equals(u, Arrays.copyOfRange(sent[0], 176 * 144 + 6336, sent[0].length)));

            // hard: the encoder's SPS+PPS+IDR output goes out as a config packet, then a key packet
            player.openCamera(activity, false, null);
            final byte[][] out = {{0, 0, 0, 1, 0x67, 1, 0, 0, 0, 1, 0x68, 2, 0, 0, 0, 1, 0x65, 3}};
            // The first encoder output is the scripted out array; it is then replaced, so every
            // later frame yields the six-byte slice.
            ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(100000, 100, (in, o) -> {
                o.put(out[0]);
                out[0] = new byte[]{0, 0, 0, 1, 0x41, 4};
            }));
            // A Vector is used because the encoder's callback adds to it from another thread.
            List<Integer> fmts = new java.util.Vector<Integer>();
            view.setHardEncode(true);
            view.setHardEncodeDataCallback((d, p) -> fmts.add(p.fmt));
            player.openCamera(activity, true, null);
            shadowOf(Looper.getMainLooper()).idle();
            Camera hardCamera = view.getCamera();
            // Keeps feeding frames until at least three packets come back.
            VideoTests.waitFor("encoded", () -> {
                shadowOf(hardCamera).invokePreviewCallback(frame);
                return fmts.size() >= 3;
            });
            // The first three packets carry the formats 2000, 2001 and 2002 in this order, and the
            // engine's last frame carries 2002.
            assertEquals(Arrays.asList(2000, 2001, 2002), fmts.subList(0, 3));
            assertEquals(2002, ev.getLastTaken().fmt);
        } finally {
            // The finally block releases the view and player even when an assertion fails.
            view.release();
            player.release(activity);
        }
    }

    /** Without a video core, every slice frame still reaches the local view's callback. */
    @Test
    public void hardEncoderWithoutACoreFeedsTheLocalView() throws Exception {
        // Every input frame yields the same one-slice output.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(1000, 100,
                (in, o) -> o.put(new byte[]{0, 0, 0, 1, 0x41, 4})));
        List<Integer> fmts = new java.util.Vector<Integer>();
        // A 16x16 encoder with a null core.
        VideoHardEncoded enc = new VideoHardEncoded(16, 16, null);
        enc.setHardEncodeDataCallback((d, p) -> fmts.add(p.fmt));
        enc.start();
        try {
            VideoTests.waitFor("slices", () -> {
                // 384 bytes is one 16x16 NV21 frame: 16*16*3/2.
                enc.sendEncodeFrame(new byte[384], 16, 16, 0);
                // Keeps sending frames until twelve callbacks have arrived.
                return fmts.size() >= 12;
            });
        } finally {
            // Releasing in the finally block stops the encoder even when the wait times out.
            enc.release();
        }
    }
}
