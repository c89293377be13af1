/*
 * A GLSurfaceView used as one of the two local-preview surfaces. After the base class has handled
 * window attach and detach, it reports each of them to one optional listener. The owner uses
 * attach to start capture and detach to free the GL render and the camera.
 */
package com.gensee.view.beauty;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

class GSGlSurfaceView extends GLSurfaceView implements IGSLocalVideoViewImp {

    private OnGlSurfaceViewListener mOnGlSurfaceViewListener;

    public void setOnGlSurfaceViewListener(OnGlSurfaceViewListener onGlSurfaceViewListener) {
        mOnGlSurfaceViewListener = onGlSurfaceViewListener;
    }

    /**
     * GSLocalVideoView implements this listener: attach calls surfaceAvailable, and detach
     * releases the GL render and then the camera.
     */
    public interface OnGlSurfaceViewListener {
        void onGlDetachedFromWindow();
        void onGlAttachedToWindow();
    }

    public GSGlSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GSGlSurfaceView(Context context) {
        super(context);
    }

    /**
     * super runs first, so the base class stops its GL rendering thread before the listener
     * releases anything.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mOnGlSurfaceViewListener != null) {
            mOnGlSurfaceViewListener.onGlDetachedFromWindow();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mOnGlSurfaceViewListener != null) {
            mOnGlSurfaceViewListener.onGlAttachedToWindow();
        }
    }
}
