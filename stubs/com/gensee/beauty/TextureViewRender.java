// Stand-in for the GPU filter stack's TextureView render thread: it keeps the target texture and
// its size; the pass-through draws nothing onto it (frames go on through GPUImageRenderer).
package com.gensee.beauty;

import android.graphics.SurfaceTexture;

public class TextureViewRender {
    private SurfaceTexture surface;
    private int width;
    private int height;

    public TextureViewRender(SurfaceTexture surface, int width, int height, GPUImageRenderer renderer) {
        updateSurfaceTexture(surface, width, height);
    }

    public void updateSurfaceTexture(SurfaceTexture surface, int width, int height) {
        this.surface = surface;
        surfaceChange(width, height);
    }

    public void surfaceChange(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void requestRender() {
    }

    public void release() {
        surface = null;
    }
}
