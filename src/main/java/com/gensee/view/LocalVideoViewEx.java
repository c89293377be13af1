/*
 * Hosts one local preview child, either a surface-based or a texture-based view, and forwards the
 * ILocalVideoView calls to it. The container registers itself as the child's camera info listener.
 * It relays that information to the listener the app set, and it records the preview size.
 * Whenever either the container size or the preview size changes, it posts updateParam.
 * updateParam scales the child to cover the container while keeping the video's aspect ratio, and
 * centres it with negative margins so the overflow is cropped evenly.
 */
package com.gensee.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.gensee.utils.GenseeLog;
import com.gensee.videoparam.IVideoCoreInterface;
import com.gensee.videoparam.OnVideoHardEncodeDataCallback;

public class LocalVideoViewEx extends FrameLayout implements ILocalVideoView, ILocalVideoView.OnCameraInfoListener {
    /**
     * Values accepted by switchPreview; any other value passed to addPreviewView produces the
     * texture child.
     */
    public static final int PREVIEW_SURFACE = 1;
    public static final int PREVIEW_TEXTURE = 2;
    private static final String TAG = "LocalVideoViewEx";
    /**
     * Current child. The constructor sets it, so it is never null afterwards and the delegating
     * methods rely on that.
     */
    private ILocalVideoView mVideoView;
    /**
     * A single LayoutParams object is shared by addView and updateParam, so a child added later
     * starts with the last computed size and margins.
     */
    private LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    /**
     * Camera preview size reported through onPreviewSize. It is zero until the first report.
     */
    private int mVideoW;
    private int mVideoH;
    /**
     * Container size last seen in onSizeChanged. It is zero until the first layout.
     */
    private int mW;
    private int mH;
    /**
     * The app's camera info listener. It is kept here because the child's listener slot always
     * points at this container.
     */
    private OnCameraInfoListener onAppCameraInfoListener;

    public LocalVideoViewEx(Context context) {
        this(context, null);
    }

    public LocalVideoViewEx(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocalVideoViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The texture child is the default preview until switchPreview selects otherwise.
        addPreviewView(PREVIEW_TEXTURE);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        GenseeLog.d(TAG, "onSizeChanged w = " + w + " h = " + h + " mW = " + mW + " mH = " + mH);

        // Only a real change triggers an update, and the update is posted so that updateViewLayout
        // runs after the current layout pass rather than inside it.
        if (mW != w || mH != h) {
            mW = w;
            mH = h;
            post(new Runnable() {

                @Override
                public void run() {
                    updateParam();

                }
            });
        }

    }

    /**
     * Computes a centre-crop layout. For example, a 1080x1920 container and a 640x480 preview give
     * scaleW 1.6875 and scaleH 4.0. The larger value, 4.0, makes the child 2560x1920, with left
     * and right margins of (1080-2560)/2 = -740 and top and bottom margins of 0.
     */
    private void updateParam() {
        GenseeLog.d(TAG, "updateParam  mVideoW=" + mVideoW + " mVideoH=" + mVideoH + " mW=" + mW + " mH=" + mH + " videoView=" + mVideoView);

        // Nothing is computed until both sizes are known, which also avoids division by zero.
        if (mW > 0 && mH > 0 && mVideoH > 0 && mVideoW > 0) {

            float scaleW = (float) mW / mVideoW;
            float scaleH = (float) mH / mVideoH;

            // scale to fill the view, cropping the overflow
            float scale = scaleW;
            // The larger of the two scales is chosen so that both dimensions cover the container.
            if (scaleW < scaleH) {
                scale = scaleH;
            } else {
                scale = scaleW;
            }

            params.width = (int) (mVideoW * scale);
            params.height = (int) (mVideoH * scale);

            // The margins are negative when the child is larger than the container, which shifts
            // it to stay centred and trims equal amounts on each side.
            params.leftMargin = params.rightMargin = (mW - params.width) / 2;
            params.bottomMargin = params.topMargin = (mH - params.height) / 2;
            if (mVideoView != null) {
                updateViewLayout((View) mVideoView, params);
            }
        }
    }

    /**
     * Does nothing if the requested kind is already shown, and ignores unknown types. A switch
     * makes a new child, which gets only this container as its camera info listener; settings
     * passed to the old child are not copied to it.
     */
    public void switchPreview(int type) {
        GenseeLog.d(TAG, "switchPreview type" + type);
        if (type == PREVIEW_SURFACE) {
            if (!(mVideoView instanceof LocalVideoView)) {
                addPreviewView(type);
            }
        } else if (type == PREVIEW_TEXTURE) {
            if (!(mVideoView instanceof LocalTextureVideoView)) {
                addPreviewView(type);
            }
        }
    }

    private void addPreviewView(int type) {
        // The old child is removed before the new one is added, so the container holds one preview
        // at a time.
        if (getChildCount() > 0) {
            removeAllViews();
        }

        Context context = getContext();
        mVideoView = (type == PREVIEW_SURFACE) ? new LocalVideoView(context) : new LocalTextureVideoView(context);
        // Routes the new child's camera info and preview size through this container, so layout
        // updates and app notifications continue after a switch.
        mVideoView.setOnCameraInfoListener(this);
        addView((View) mVideoView, params);
    }

    @Override
    public boolean isCameraSwitchEnable() {
        return mVideoView.isCameraSwitchEnable();
    }

    @Override
    public void doCameraSwitch() {
        mVideoView.doCameraSwitch();
    }

    @Override
    public int getOrientation() {
        return mVideoView.getOrientation();
    }

    @Override
    public void setOrientation(int orientation) {
        mVideoView.setOrientation(orientation);

    }

    @Override
    public boolean isHolderCreated() {
        return mVideoView.isHolderCreated();
    }

    @Override
    public boolean close() {
        return mVideoView.close();
    }

    @Override
    public boolean open(Object param, IVideoCoreInterface iVideoCoreInterface) {
        return mVideoView.open(param, iVideoCoreInterface);
    }

    @Override
    public Camera getCamera() {
        return mVideoView.getCamera();
    }

    @Override
    public void setHardEncode(boolean isHardEncode) {
        mVideoView.setHardEncode(isHardEncode);
    }

    @Override
    public boolean isVideoHardEncode() {
        return mVideoView.isVideoHardEncode();
    }

    @Override
    public void setVideoSize(int w, int h) {
        mVideoView.setVideoSize(w, h);
    }

    @Override
    public void setOnCameraPermissionListener(OnCameraPermissionListener onCameraPermissionListener) {
        mVideoView.setOnCameraPermissionListener(onCameraPermissionListener);
    }

    @Override
    public void setOnCameraInfoListener(OnCameraInfoListener onCameraInfoListener) {
        // The listener is stored instead of being passed down, because the child must keep
        // reporting to this container for sizing.
        this.onAppCameraInfoListener = onCameraInfoListener;
    }

    @Override
    public void onCameraInfo(Camera mCamera, Camera.CameraInfo cameraInfo, int cameraIndex) {
        if (onAppCameraInfoListener != null) {
            onAppCameraInfoListener.onCameraInfo(mCamera, cameraInfo, cameraIndex);
        }
    }

    @Override
    public void onPreviewSize(int w, int h) {

        GenseeLog.d(TAG, "onPreviewSize w=" + w + " mVideoW=" + mVideoW + " h=" + h + " mVideoH=" + mVideoH);
        // A repeated size is ignored. A new size is recorded, the relayout is posted to the UI
        // thread, and the app listener is told only about changed sizes.
        if (w != mVideoW || h != mVideoH) {
            this.mVideoW = w;
            this.mVideoH = h;
            post(new Runnable() {
                @Override
                public void run() {
                    GenseeLog.d(TAG, "onPreviewSize  mVideoW=" + mVideoW + " mVideoH=" + mVideoH);
                    updateParam();
                }
            });

            if (onAppCameraInfoListener != null) {
                onAppCameraInfoListener.onPreviewSize(w, h);
            }
        }
    }

    @Override
    public void release() {
        mVideoView.release();
    }

    public void setZOrderOnTop(boolean onTop) {
        // Only the surface-based child supports z-ordering; with the texture child the call has no
        // effect.
        if (mVideoView instanceof LocalVideoView) {
            ((LocalVideoView) mVideoView).setZOrderOnTop(onTop);
        }
    }

    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        if (mVideoView instanceof LocalVideoView) {
            ((LocalVideoView) mVideoView).setZOrderMediaOverlay(isMediaOverlay);
        }
    }

    @Override
    public void setVideoCore(IVideoCoreInterface iVideoCoreInterface) {
        mVideoView.setVideoCore(iVideoCoreInterface);
    }

    @Override
    public void setHardEncodeDataCallback(OnVideoHardEncodeDataCallback callback) {
        mVideoView.setHardEncodeDataCallback(callback);
    }

    @Override
    public void setFps(int fps) {
        mVideoView.setFps(fps);
    }

    @Override
    public void setBitRate(int bitRate) {
        mVideoView.setBitRate(bitRate);
    }

}
