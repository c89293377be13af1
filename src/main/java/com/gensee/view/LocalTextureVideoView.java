/*
 * Shows the local camera preview on a TextureView and hands the camera, encoding and listener
 * calls to a VideoCapture it owns. The view registers itself as that capture's callback and as the
 * listener for its own surface texture, so the texture's lifecycle drives the capture. When the
 * texture becomes available it is stored and capture.surfaceAvailable() is called. When the
 * texture is destroyed, the camera is released and the stored texture is cleared.
 * onSetPreviewHolder attaches the stored texture to a camera only when both exist, and open posts
 * the camera opening to the UI thread.
 */
package com.gensee.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

import com.gensee.utils.GenseeLog;
import com.gensee.videoparam.IVideoCoreInterface;
import com.gensee.videoparam.OnVideoHardEncodeDataCallback;

import java.io.IOException;

public class LocalTextureVideoView extends TextureView implements TextureView.SurfaceTextureListener, VideoCapture.OnCaptureCallBack, ILocalVideoView {
    private static final String TAG = "LocalTextureVideoView";
    /**
     * Texture received in onSurfaceTextureAvailable. It is null before that call and after
     * destruction, and isHolderCreated and onSetPreviewHolder both depend on that null.
     */
    private SurfaceTexture mHolder;
    /**
     * Created at field initialisation, so it already exists when the constructor registers this
     * view as its callback.
     */
    private VideoCapture capture = new VideoCapture();

    public LocalTextureVideoView(Context context) {
        this(context, null);
    }

    public LocalTextureVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocalTextureVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The capture callback is set once here and is not cleared in this class.
        capture.setOnCaptureCallBack(this);
        setSurfaceTextureListener(this);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface,
                                          int width, int height) {
        // Stored before surfaceAvailable() so that any onSetPreviewHolder call reached from there
        // finds a non-null texture.
        mHolder = surface;

        GenseeLog.i("videocapture onSurfaceTextureAvailable capture.isPreviewing() = " + capture.isPreviewing());
        capture.surfaceAvailable();

        GenseeLog.d(TAG, "onSurfaceTextureAvailable ");
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
                                            int width, int height) {

        GenseeLog.d(TAG, "onSurfaceTextureSizeChanged ");
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The camera is released before the texture reference is dropped, so the camera stops
        // previewing onto a texture that is going away.
        capture.releaseCamera();
        mHolder = null;
        GenseeLog.d(TAG, "onSurfaceTextureDestroyed ");

        // Returning true lets the TextureView release the SurfaceTexture itself after this
        // callback.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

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
    public boolean isHolderCreated() {
        return mHolder != null;
    }

    @Override
    public boolean close() {
        return capture.close();
    }

    @Override
    public boolean open(Object param, IVideoCoreInterface iVideoCoreInterface) {
        // The capture is prepared at once, but the camera is opened later on the UI thread. This
        // method returns false whatever the capture does.
        capture.open(param, iVideoCoreInterface);

        // The view is made visible first, because a hidden TextureView yields no surface texture
        // for the camera to preview on.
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
        // Returns false and leaves the camera untouched when either the camera or the texture is
        // missing, for example after onSurfaceTextureDestroyed.
        boolean ret = camera != null && mHolder != null;

        if (ret) {
            camera.setPreviewTexture(mHolder);
        }

        return ret;
    }

    @Override
    public void setVideoSize(int w, int h) {
        // The capture is given the view's Context together with the requested width and height.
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
