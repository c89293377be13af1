// Stand-in for the GPU filter stack's TextureView render thread: the pass-through draws nothing
// onto the target texture (frames go on through GPUImageRenderer).
package com.gensee.beauty;

import android.graphics.SurfaceTexture;

public class TextureViewRender {
    public TextureViewRender(SurfaceTexture surface, int width, int height, GPUImageRenderer renderer) {
    }

    public void updateSurfaceTexture(SurfaceTexture surface, int width, int height) {
    }

    public void surfaceChange(int width, int height) {
    }

    public void requestRender() {
    }

    public void release() {
    }
}
