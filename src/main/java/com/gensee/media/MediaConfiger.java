package com.gensee.media;

/**
 * 媒体配置
 */
public class MediaConfiger {
	private static final MediaConfiger configer = new MediaConfiger();
	/** 关键帧间隔（秒），0 为未设置 */
	private int iframeInterval;

	public static MediaConfiger getConfiger() {
		return configer;
	}

	public int getIframeInterval() {
		return iframeInterval;
	}
}
