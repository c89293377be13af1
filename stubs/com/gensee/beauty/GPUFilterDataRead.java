// Stand-in for the GPU filter stack's read-back of filtered frames: it hands the renderer's
// frames on, unfiltered, to its send listener between startSendThread and releaseSendThread.
package com.gensee.beauty;

import android.graphics.Bitmap;

public class GPUFilterDataRead implements GPUImageRenderer.OnDataPrepareListener {

    public interface OnPrepareDataSendListener {
        void onSendData(byte[] data, int realWidth, int realHeight);
    }

    private OnPrepareDataSendListener listener;
    private volatile boolean sending;

    public void setOnPrepareDataSendListener(OnPrepareDataSendListener listener) {
        this.listener = listener;
    }

    public void startSendThread() {
        sending = true;
    }

    public void releaseSendThread() {
        sending = false;
    }

    @Override
    public void onDataPrepare(byte[] data, int width, int height) {
        OnPrepareDataSendListener l = listener;
        if (sending && l != null) {
            l.onSendData(data, width, height);
        }
    }

    public void setVideoDataPng(Bitmap bitmap) {
    }

    public void setVideoDataPng(Bitmap bitmap, int marginTop, int marginRight) {
    }

    public void switchBeauty(boolean isBeauty) {
    }

    public void setOrientation(int orientation) {
    }
}
