package com.gensee.media;

import android.media.MediaCodecInfo;

/**
 * Converts camera YV12 frames (Y, then V, then U planes) to the encoder's input colour format.
 */
public abstract class ColorFormatConversion {

	protected byte[] out;

	public abstract byte[] convert(byte[] yv12, int width, int height);

	/**
	 * Planar gives I420 (Y, U, V), semi-planar gives NV12 (Y, then U/V pairs); any other format
	 * passes the frame on unchanged.
	 */
	public static ColorFormatConversion createForColorFormat(int colorFmt) {
		switch (colorFmt) {
		case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
			return new ColorFormatConversion() {
				@Override
				public byte[] convert(byte[] yv12, int width, int height) {
					int y = width * height;
					int q = y / 4;
					byte[] dst = buffer(y + 2 * q);
					System.arraycopy(yv12, 0, dst, 0, y);
					System.arraycopy(yv12, y + q, dst, y, q);
					System.arraycopy(yv12, y, dst, y + q, q);
					return dst;
				}
			};
		case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
			return new ColorFormatConversion() {
				@Override
				public byte[] convert(byte[] yv12, int width, int height) {
					int y = width * height;
					int q = y / 4;
					byte[] dst = buffer(y + 2 * q);
					System.arraycopy(yv12, 0, dst, 0, y);
					for (int i = 0; i < q; i++) {
						dst[y + i * 2] = yv12[y + q + i];
						dst[y + i * 2 + 1] = yv12[y + i];
					}
					return dst;
				}
			};
		default:
			return new ColorFormatConversion() {
				@Override
				public byte[] convert(byte[] yv12, int width, int height) {
					return yv12;
				}
			};
		}
	}

	/** The output buffer is reused while the frame size stays the same. */
	protected byte[] buffer(int len) {
		if (out == null || out.length != len) {
			out = new byte[len];
		}
		return out;
	}
}
