package com.gensee.media;

/**
 * A video frame or an encoder command (cmd: 1 create, 2 release, 3 encode, 4 force key frame).
 */
public class VideoData {
	public byte[] data;
	public int width;
	public int height;
	public int cmd;
	public int flag;
	public int bitRate;
	public int fps;

	/**
	 * A command alone, with no frame: data stays null, and sizes, flag, bit rate and fps stay 0.
	 */
	public VideoData(int cmd) {
		this.cmd = cmd;
	}

	public VideoData(byte[] data, int width, int height, int offset, int length, int cmd, int flag) {
		this.data = data;
		this.width = width;
		this.height = height;
		this.cmd = cmd;
		this.flag = flag;
	}

	public byte[] getData() {
		return data;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/** 显示宽（帧宽） */
	public int getDisplayW() {
		return width;
	}

	/** 显示高（帧高） */
	public int getDisplayH() {
		return height;
	}
}
