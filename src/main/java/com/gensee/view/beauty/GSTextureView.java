/*
 * A TextureView that registers itself as its own SurfaceTextureListener in its constructor. It
 * relays surface availability, size changes and destruction to one optional listener, and drops
 * the SurfaceTexture argument on size changes. Returning true on destruction tells the framework
 * to release the SurfaceTexture itself, so the listener must stop using it once the callback
 * returns. Frame updates are ignored.
 */
package com.gensee.view.beauty;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

class GSTextureView extends TextureView implements TextureView.SurfaceTextureListener, IGSLocalVideoViewImp {

    private OnTextureViewListener mOnTextureViewListener;

    public void setOnTextureViewListener(OnTextureViewListener onTextureViewListener) {
        mOnTextureViewListener = onTextureViewListener;
    }

    public interface OnTextureViewListener {
        void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height);

        void onSurfaceTextureSizeChanged(int width, int height);

        void onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture);
    }

    public GSTextureView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        setSurfaceTextureListener(this);
    }

    public GSTextureView(Context context) {
        this(context, null);
    }


    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width,
                                          int height) {
        // Events that arrive before setOnTextureViewListener is called are dropped by this null
        // check.
        if (mOnTextureViewListener != null) {
            mOnTextureViewListener.onSurfaceTextureAvailable(surfaceTexture, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        if (mOnTextureViewListener != null) {
            mOnTextureViewListener.onSurfaceTextureSizeChanged(width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mOnTextureViewListener != null) {
            mOnTextureViewListener.onSurfaceTextureDestroyed(surfaceTexture);
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
