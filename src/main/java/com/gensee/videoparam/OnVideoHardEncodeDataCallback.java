/*
 * Receives each chunk of hardware-encoded video, described by its VideoParam.
 */
package com.gensee.videoparam;

/**
 * 硬编码后的数据回调
 */
public interface OnVideoHardEncodeDataCallback {

    void onVideoHardEncodeData(byte[] data, VideoParam param);
}
