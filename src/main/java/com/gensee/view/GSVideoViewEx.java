/*
 * Shows decoded video frames in a TextureView by passing them to a ViSoftRender built around this
 * view. Texture lifecycle callbacks are forwarded to the renderer so it knows when a surface
 * exists and what size it is. Frames can arrive on any thread and are posted to the view's UI
 * thread. A frame is dropped with a log line while the view is detached, or while a posted frame
 * is still inside the renderer.
 */
package com.gensee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.gensee.media.ISurfaceHolder;
import com.gensee.media.IVideoIndication;
import com.gensee.media.RenderMode;
import com.gensee.media.ViSoftRender;
import com.gensee.media.VideoData;
import com.gensee.utils.GenseeLog;

public class GSVideoViewEx extends TextureView implements IVideoIndication,
        TextureView.SurfaceTextureListener, ISurfaceHolder {

    private static final String TAG = "GSVideoViewEx";
    /**
     * Created in init with this view as its holder; frame, size, colour and mode calls all
     * delegate to it.
     */
    private ViSoftRender mRender;

    /**
     * Wraps the SurfaceTexture given in onSurfaceTextureAvailable; released and set to null in
     * onSurfaceTextureDestroyed.
     */
    private Surface mSurface;

    /**
     * Follows window attach and detach; frames received while false are not posted.
     */
    private boolean mAttached;
    /**
     * True only while a posted Runnable is inside mRender.onReceiveFrame, so a frame arriving
     * during that call is skipped.
     */
    private boolean isRendering = false;

    public GSVideoViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public GSVideoViewEx(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GSVideoViewEx(Context context) {
        this(context, null);
    }

    private void init(Context context) {
        // Without this listener the renderer would never get surfaceCreated or surfaceChanged, and
        // would have nothing to draw on.
        setSurfaceTextureListener(this);

        mRender = new ViSoftRender(this);
    }

    public byte[] getData() {
        return mRender.getData();
    }

    public int getVideoWidth() {
        return mRender.getVideoWidth();
    }

    public int getVideoHeight() {
        return mRender.getVideoHeight();
    }

    @Override
    public void onReceiveFrame(final byte[] data, final int width, final int height) {
        // Both checks run on the caller's thread; a frame that passes is queued with post rather
        // than rendered here.
        if (mAttached && !isRendering) {
            post(new Runnable() {
                @Override
                public void run() {
                    isRendering = true;
                    mRender.onReceiveFrame(data, width, height);
                    isRendering = false;
                }
            });
        } else {
            GenseeLog.d(TAG, "onReceiveFrame params3 mAttached = " + mAttached + " isRendering = " + isRendering);
        }
    }

    @Override
    public void onReceiveFrame(final VideoData data) {
        if (mAttached && !isRendering) {
            post(new Runnable() {
                @Override
                public void run() {
                    isRendering = true;
                    mRender.onReceiveFrame(data);
                    isRendering = false;
                }
            });
        } else {
            GenseeLog.d(TAG, "onReceiveFrame params1 mAttached = " + mAttached + " isRendering = " + isRendering);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
                                          int height) {
        GenseeLog.d(TAG, "onSurfaceTextureAvailable width = " + width + " height = " + height);
        // The renderer is told the surface exists before it is given the size, matching the
        // SurfaceView order of created then changed.
        mRender.surfaceCreated();
        mSurface = new Surface(surface);
        mRender.surfaceChanged(width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
                                            int height) {
        GenseeLog.d(TAG, "onSurfaceTextureSizeChanged width = " + width + " height = " + height);
        mRender.surfaceChanged(width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        GenseeLog.d(TAG, "onSurfaceTextureDestroyed ");
        mRender.surfaceDestroyed();
        // The Surface wrapper is released here, so a later onSurfaceTextureAvailable must create a
        // new one.
        mSurface.release();
        mSurface = null;
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    public void renderDrawble(Bitmap defBitmap, boolean isFillXY) {
        mRender.renderDrawble(defBitmap, isFillXY);
    }

    @Override
    public void renderDefault() {
        mRender.renderDefault();
    }

    @Override
    public void setBackgroundColor(int color) {
        // The colour goes to the renderer's default fill instead of the View background, so it
        // appears when no frame is drawn.
        setDefColor(color);
    }

    public void setDefColor(int defColor) {
        mRender.setDefColor(defColor);
    }

    public RenderMode getRenderMode() {
        return mRender.getRenderMode();
    }

    public void setRenderMode(RenderMode renderMode) {
        GenseeLog.d(TAG, "setRenderMode renderMode = " + renderMode);
        mRender.setRenderMode(renderMode);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAttached = false;
    }
}
