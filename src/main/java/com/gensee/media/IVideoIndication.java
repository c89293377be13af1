package com.gensee.media;

/**
 * A view that receives the room's video frames from the engine.
 */
public interface IVideoIndication {

	void onReceiveFrame(byte[] data, int width, int height);

	void onReceiveFrame(VideoData data);

	/**
	 * 清空显示画面
	 */
	void renderDefault();
}
