package com.gensee.media;

/**
 * Told the size of each picture the decoder puts out.
 */
public interface OnVideoDecodeListener {

	void onDecodeData(byte[] data, int width, int height);
}
