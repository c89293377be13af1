// Stand-in for the GPU filter stack's filter settings (beauty filter, watermark): beauty on or
// off, its filter is a pass-through that leaves frames as they are.
package com.gensee.beauty.filter;

import android.graphics.Bitmap;

import com.gensee.beauty.GPUImageRenderer;

public class FilterSetting {
    private final GPUImageRenderer.Filter filter = new GPUImageRenderer.Filter() {
    };

    public GPUImageRenderer.Filter getFilter() {
        return filter;
    }

    public void setRenderer(GPUImageRenderer renderer) {
    }

    public void setVideoDataPng(Bitmap bitmap) {
    }

    public void setVideoDataPng(Bitmap bitmap, int marginTop, int marginRight) {
    }

    public void resolveVideoDataPng(int viewWidth, int viewHeight) {
    }

    public void switchBeauty(boolean isBeauty) {
    }

    public void release() {
    }
}
