/*
 * Shows decoded video frames in a SurfaceView through a ViSoftRender. SurfaceHolder callbacks are
 * forwarded to the renderer. The holder is stored on surfaceChanged and cleared on
 * surfaceDestroyed. lockCanvas and unlockCanvasAndPost act only through that stored holder, so
 * drawing works only between those two callbacks. Frames are passed on right away on the calling
 * thread, with no attach check.
 */
package com.gensee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.gensee.media.ISurfaceHolder;
import com.gensee.media.IVideoIndication;
import com.gensee.media.RenderMode;
import com.gensee.media.ViSoftRender;
import com.gensee.media.VideoData;
import com.gensee.utils.GenseeLog;

public class GSVideoViewExs extends SurfaceView implements
        SurfaceHolder.Callback, ISurfaceHolder, IVideoIndication {
    private static final String TAG = "GSVideoViewExs";
    private ViSoftRender mRender;
    /**
     * Non-null only between surfaceChanged and surfaceDestroyed; it is the holder the canvas
     * methods use.
     */
    private SurfaceHolder holder;

    public GSVideoViewExs(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // This local shadows the field, so the field stays null until the first surfaceChanged.
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        // Asks for a 16-bit RGB_565 surface rather than the default pixel format.
        holder.setFormat(PixelFormat.RGB_565);
        mRender = new ViSoftRender(this);
    }

    public GSVideoViewExs(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GSVideoViewExs(Context context) {
        this(context, null);
    }

    public RenderMode getRenderMode() {
        return mRender.getRenderMode();
    }

    public void setRenderMode(RenderMode renderMode) {
        GenseeLog.d(TAG, "setRenderMode renderMode = " + renderMode);
        mRender.setRenderMode(renderMode);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        GenseeLog.d(TAG, "surfaceCreated holder = " + holder.hashCode());
        mRender.surfaceCreated();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        GenseeLog.i(TAG, "surfaceChanged width = " + width + " height = " + height);
        // The holder is kept only here, not in surfaceCreated, so canvas access starts once a size
        // is known.
        this.holder = holder;
        mRender.surfaceChanged(width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mRender.surfaceDestroyed();
        // Clearing this makes lockCanvas return null after the surface is gone.
        this.holder = null;
        GenseeLog.d(TAG, "surfaceDestroyed holder = " + holder.hashCode());
    }

    @Override
    public void setBackgroundColor(int color) {
        setDefColor(color);
    }

    public void setDefColor(int defColor) {
        mRender.setDefColor(defColor);
    }

    @Override
    public void onReceiveFrame(byte[] data, int width, int height) {
        // Runs the renderer on whatever thread delivers the frame.
        mRender.onReceiveFrame(data, width, height);
    }

    @Override
    public void onReceiveFrame(VideoData data) {
        mRender.onReceiveFrame(data);
    }

    @Override
    public void renderDefault() {
        mRender.renderDefault();
    }

    public void renderDrawble(Bitmap defBitmap, boolean isFillXY) {
        mRender.renderDrawble(defBitmap, isFillXY);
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
    public Canvas lockCanvas() {
        // read the field once, it may be cleared by surfaceDestroyed
        SurfaceHolder h = holder;
        // Callers get null when no surface is ready and must skip drawing then.
        return h == null ? null : h.lockCanvas();
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
        SurfaceHolder h = holder;
        // A null canvas, for example from lockCanvas with no surface, is ignored, and so is a call
        // after the holder was cleared.
        if (h != null && canvas != null) {
            h.unlockCanvasAndPost(canvas);
        }
    }
}
