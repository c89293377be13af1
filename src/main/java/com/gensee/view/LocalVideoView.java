/*
 * Shows the local camera preview on a SurfaceView and hands camera, encoding and listener calls to
 * a VideoCapture it owns. SurfaceHolder callbacks drive the capture. surfaceCreated stores the
 * holder, registers this view as the capture callback and calls surfaceAvailable(). surfaceChanged
 * re-previews when a camera is already open and otherwise just stores the holder. surfaceDestroyed
 * releases the camera, unregisters the callback and clears the holder. onSetPreviewHolder binds
 * the stored holder to a camera only when both exist, and open posts the camera opening to the UI
 * thread.
 */
package com.gensee.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.gensee.utils.GenseeLog;
import com.gensee.videoparam.IVideoCoreInterface;
import com.gensee.videoparam.OnVideoHardEncodeDataCallback;

import java.io.IOException;

/**
 *         视频的画布
 */
public class LocalVideoView extends SurfaceView implements SurfaceHolder.Callback, ILocalVideoView, VideoCapture.OnCaptureCallBack {
    private static final String TAG = "LocalVideoHolder";
    /**
     * Holder for the current surface. It is null after surfaceDestroyed, which makes
     * isHolderCreated false and stops onSetPreviewHolder from binding.
     */
    private SurfaceHolder mHolder;
    private VideoCapture capture;

    public LocalVideoView(Context context) {
        this(context, null);
    }

    public LocalVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocalVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        SurfaceHolder surfaceHolder = getHolder();
        // Push-buffer type is what camera preview needs on old Android versions; newer versions
        // set the type automatically and ignore this call.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(this);
        capture = new VideoCapture();
        // Registered in the constructor as well, so the capture has a callback even before the
        // first surfaceCreated.
        capture.setOnCaptureCallBack(this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // A size or format change with a camera already running restarts the preview. Without a
        // camera, only the new holder is kept for a later onSetPreviewHolder.
        Camera camera  = capture.getCamera();
        if (null != camera) {
            capture.rePreView();
        } else {
            mHolder = holder;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Re-registered on each creation because surfaceDestroyed sets the capture callback to
        // null.
        capture.setOnCaptureCallBack(this);
        mHolder = holder;
        // Runs after mHolder is set, so a preview started from here can bind to the new surface.
        capture.surfaceAvailable();
        GenseeLog.d(TAG, "surfaceCreated ");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is released and the callback removed before the holder is cleared, so no
        // preview setup can reach a dead surface.
        capture.releaseCamera();
        capture.setOnCaptureCallBack(null);
        mHolder = null;
        GenseeLog.d(TAG, "surfaceDestroyed ");
    }

    @Override
    public boolean isHolderCreated() {
        return mHolder != null;
    }

    @Override
    public boolean open(Object param, IVideoCoreInterface iVideoCoreInterface) {
        capture.open(param, iVideoCoreInterface);

        // The camera opens on the UI thread after the view is made visible, because a hidden
        // SurfaceView has no surface to preview on. open itself returns false.
        post(new Runnable() {
            @Override
            public void run() {
                if (getVisibility() != View.VISIBLE) {
                    setVisibility(View.VISIBLE);
                }
                capture.cameraOpen();
            }
        });

        return false;
    }

    @Override
    public boolean isCameraSwitchEnable() {
        return capture.isCameraSwitchEnable();
    }

    @Override
    public void doCameraSwitch() {
        capture.doCameraSwitch();
    }

    @Override
    public int getOrientation() {
        return capture.getOrientation();
    }

    @Override
    public void setOrientation(int orientation) {
        capture.setOrientation(orientation);

    }

    @Override
    public boolean close() {
        return capture.close();
    }

    @Override
    public Camera getCamera() {
        return capture.getCamera();
    }

    @Override
    public void setHardEncode(boolean isHardEncode) {
        capture.setHardEncode(isHardEncode);
    }

    @Override
    public boolean isVideoHardEncode() {
        return capture.isVideoHardEncode();
    }

    @Override
    public void setOnCameraPermissionListener(OnCameraPermissionListener onCameraPermissionListener) {
        capture.setOnCameraPermissionListener(onCameraPermissionListener);
    }

    @Override
    public void setOnCameraInfoListener(OnCameraInfoListener onCameraInfoListener) {
        capture.setOnCameraInfoListener(onCameraInfoListener);
    }

    @Override
    public boolean onSetPreviewHolder(Camera camera)
            throws IOException {
        // Returns false without touching the camera when the camera or the surface holder is
        // missing.
        boolean ret = camera != null && mHolder != null;

        if (ret) {
            camera.setPreviewDisplay(mHolder);
        }

        return ret;
    }

    @Override
    public void setVideoSize(int w, int h) {
        capture.setVideoSize(getContext(), w, h);
    }

    @Override
    public void release() {
        capture.release();
    }

    @Override
    public void setVideoCore(IVideoCoreInterface iVideoCoreInterface) {
        capture.setVideoCore(iVideoCoreInterface);
    }

    @Override
    public void setHardEncodeDataCallback(OnVideoHardEncodeDataCallback callback) {
        capture.setHardEncodeDataCallback(callback);
    }

    @Override
    public void setFps(int fps) {
        capture.setFps(fps);
    }

    @Override
    public void setBitRate(int bitRate) {
        capture.setBitRate(bitRate);
    }
}
