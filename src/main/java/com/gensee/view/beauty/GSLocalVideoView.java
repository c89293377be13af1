/*
 * Hosts one preview view, a TextureView or a GLSurfaceView, that fills this layout and is centred
 * in it, together with a GSVideoCapture that does the camera, render and encoding work. Nearly
 * every public method delegates to that capture. Surface events from the child view drive it:
 * texture availability or GL attachment calls surfaceAvailable, and texture destruction or GL
 * detachment releases the camera. open hands the parameters over at once but opens the camera in a
 * posted runnable after making the view visible.
 */
package com.gensee.view.beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.gensee.utils.GenseeLog;
import com.gensee.videoparam.IVideoCoreInterface;
import com.gensee.videoparam.OnVideoHardEncodeDataCallback;
import com.gensee.view.ILocalVideoView;
import com.gensee.view.VideoCapture;

import java.io.IOException;

public class GSLocalVideoView extends RelativeLayout implements IGSLocalVideoView, VideoCapture.OnCaptureCallBack, GSTextureView.OnTextureViewListener, GSGlSurfaceView.OnGlSurfaceViewListener {

    private static final String TAG = "GSLocalVideoView";
    private IGSLocalVideoViewImp mVideoViewImp;
    /**
     * init reads this while the constructor runs, so this default decides which preview view is
     * created.
     */
    private IGSLocalVideoViewType type = IGSLocalVideoViewType.TYPE_TEXTUREVIEW;
    private GSVideoCapture mVideoCapture;

    public GSLocalVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public GSLocalVideoView(Context context) {
        this(context, null);
    }

    public GSLocalVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void switchBeauty(boolean isBeauty) {
        mVideoCapture.switchBeauty(isBeauty);
    }

    /**
     * Called from the constructor. The capture is built after the preview view because it is given
     * that view.
     */
    private void init() {

        setBackgroundColor(Color.BLACK);
        if(type == IGSLocalVideoViewType.TYPE_TEXTUREVIEW){
            mVideoViewImp = new GSTextureView(getContext());
            ((GSTextureView) mVideoViewImp).setOnTextureViewListener(GSLocalVideoView.this);
        }else {
            mVideoViewImp = new GSGlSurfaceView(getContext());
            ((GSGlSurfaceView) mVideoViewImp).setOnGlSurfaceViewListener(GSLocalVideoView.this);
        }
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView((View) mVideoViewImp, lp);

        mVideoCapture = new GSVideoCapture(getContext(), mVideoViewImp);
        mVideoCapture.setOnCaptureCallBack(this);
    }

    /**
     * Only stores the type; init has already created the preview view.
     */
    @Override
    public void setGSLocalVideoViewType(IGSLocalVideoViewType type) {
        this.type = type;
    }

    @Override
    public boolean isCameraSwitchEnable() {
        return mVideoCapture.isCameraSwitchEnable();
    }

    @Override
    public void doCameraSwitch() {
        mVideoCapture.doCameraSwitch();
    }

    @Override
    public int getOrientation() {
        return mVideoCapture.getOrientation();
    }

    @Override
    public void setOrientation(int orientation) {
        mVideoCapture.setOrientation(orientation);
    }

    @Override
    public boolean isHolderCreated() {
        return true;
    }

    @Override
    public boolean close() {
        return mVideoCapture.close();
    }

    /**
     * The camera open is deferred to the view's message queue, and inside it the view is made
     * visible before cameraOpen runs. Returns false whatever the outcome.
     */
    @Override
    public boolean open(Object param, IVideoCoreInterface iVideoCoreInterface) {
        mVideoCapture.open(param, iVideoCoreInterface);
        post(new Runnable() {
            @Override
            public void run() {
                if (getVisibility() != VISIBLE) {
                    setVisibility(VISIBLE);
                }
                mVideoCapture.cameraOpen();
            }
        });

        return false;
    }

    @Override
    public Camera getCamera() {
        return mVideoCapture.getCamera();
    }

    @Override
    public void setHardEncode(boolean bHard) {
        mVideoCapture.setHardEncode(bHard);
    }

    @Override
    public boolean isVideoHardEncode() {
        return mVideoCapture.isVideoHardEncode();
    }

    @Override
    public void setVideoSize(int width, int height) {
        mVideoCapture.setVideoSize(getContext(), width, height);
    }

    @Override
    public void setOnCameraPermissionListener(ILocalVideoView.OnCameraPermissionListener onCameraPermissionListener) {
        mVideoCapture.setOnCameraPermissionListener(onCameraPermissionListener);
    }

    @Override
    public void setOnCameraInfoListener(ILocalVideoView.OnCameraInfoListener onCameraInfoListener) {
        mVideoCapture.setOnCameraInfoListener(onCameraInfoListener);
    }

    @Override
    public boolean onSetPreviewHolder(Camera camera) throws IOException {
        return false;
    }

    /**
     * The texture render is set up at the surface size before surfaceAvailable notifies the
     * capture.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mVideoCapture.initTextureRender(surface, width, height);
        surfaceAvailable();
    }

    @Override
    public void onSurfaceTextureSizeChanged(int width, int height) {
        mVideoCapture.changeSizeTextureRender(width, height);
    }

    @Override
    public void onSurfaceTextureDestroyed(SurfaceTexture surface) {
        releaseCamera();
    }

    /**
     * The GL render is released before the camera.
     */
    @Override
    public void onGlDetachedFromWindow() {
        mVideoCapture.releaseGlViewRender();
        releaseCamera();
    }

    @Override
    public void onGlAttachedToWindow() {
        surfaceAvailable();
    }

    /**
     * Shared by texture destruction and GL detachment.
     */
    private void releaseCamera() {
        if (mVideoCapture != null) {
            GenseeLog.d(TAG, "videocapture releaseCamera");
            mVideoCapture.releaseCamera();
        }
    }

    /**
     * Shared by texture availability and GL attachment; the log records whether the capture was
     * already previewing.
     */
    private void surfaceAvailable() {
        if (mVideoCapture != null) {
            GenseeLog.d(TAG, "videocapture surfaceAvailable capture.isPreviewing() = " + mVideoCapture.isPreviewing());
            mVideoCapture.surfaceAvailable();
        }
    }

    /**
     * Keeps the child preview view's visibility in step with this layout.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        ((View) mVideoViewImp).setVisibility(visibility);
    }

    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        // Only a GLSurfaceView has a z-order.
        if (mVideoViewImp instanceof GSGlSurfaceView) {
            ((GSGlSurfaceView) mVideoViewImp).setZOrderMediaOverlay(isMediaOverlay);
        }
    }

    /**
     * Takes effect only for the GL view; a TextureView has no z-order setting.
     */
    public void setZOrderOnTop(boolean onTop) {
        if (mVideoViewImp instanceof GSGlSurfaceView) {
            ((GSGlSurfaceView) mVideoViewImp).setZOrderOnTop(onTop);
        }
    }

    /**
     * The texture render is freed here only for the TextureView case, because the GL render is
     * freed on detach.
     */
    @Override
    public void release() {
        mVideoCapture.release();
        if (mVideoViewImp instanceof GSTextureView) {
            if (mVideoCapture != null) {
                mVideoCapture.releaseTextureRender();
            }
        }
    }

    @Override
    public void setVideoCore(IVideoCoreInterface iVideoCoreInterface) {
        mVideoCapture.setVideoCore(iVideoCoreInterface);
    }

    public void setVideoDataPng(Bitmap bitmap) {
        mVideoCapture.setVideoDataPng(bitmap);
    }

    public void setVideoDataPng(Bitmap bitmap, int ltMarginTop, int ltMarginRight, int desktopVideoMarginTop, int desktopVideoMarginRight) {
        mVideoCapture.setVideoDataPng(bitmap, ltMarginTop, ltMarginRight, desktopVideoMarginTop, desktopVideoMarginRight);
    }

    @Override
    public void setHardEncodeDataCallback(OnVideoHardEncodeDataCallback onVideoHardEncodeDataCallback) {
        mVideoCapture.setHardEncodeDataCallback(onVideoHardEncodeDataCallback);
    }

    @Override
    public void setFps(int fps) {
        mVideoCapture.setFps(fps);
    }

    @Override
    public void setBitRate(int kbps) {
        mVideoCapture.setBitRate(kbps);
    }

}
