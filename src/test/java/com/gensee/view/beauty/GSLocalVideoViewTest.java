/*
 * Opens the local camera view on a device reporting OpenGL ES 2.0 with one front camera. It then
 * checks that one preview frame reaches the core sink with its format and size, and that closing
 * releases the camera.
 */
package com.gensee.view.beauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.hardware.Camera;
import android.os.Looper;

import com.gensee.videoparam.VideoParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GSLocalVideoViewTest {

    @Test
    public void textureTypePassesCameraFramesThroughTheBeautyStandInToTheCore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // 0x20000 encodes version 2.0, major in the high 16 bits.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers camera id 0 as front-facing so the view has a camera to open.
        ShadowCamera.addCameraInfo(0, info);

        GSLocalVideoView view = new GSLocalVideoView(activity);
        activity.setContentView(view);
        List<String> sent = new ArrayList<>();
        view.open(null, (byte[] data, VideoParam p) -> {
            sent.add(p.fmt + " " + p.width + "x" + p.height + " " + data.length);
            return 0;
        });
        shadowOf(Looper.getMainLooper()).idle();
        Camera camera = view.getCamera();
        assertTrue(shadowOf(camera).isPreviewing());
        // A 640x480 frame at 3/2 bytes per pixel is 460800 bytes, passed to the sink unchanged.
        shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        assertEquals("[16 640x480 460800]", sent.toString());

        view.switchBeauty(true);
        view.close();
        // Turning beauty on just before close must not keep the camera from being released.
        assertTrue(shadowOf(camera).isReleased());
    }
}
