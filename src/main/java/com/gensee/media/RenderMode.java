package com.gensee.media;

/**
 * 视频显示模式
 */
public enum RenderMode {
	/** 铺满窗口，不保持比例 */
	RM_FILL_XY,
	/** 按原比例全部显示 */
	RM_ADPT_XY,
	/** 原尺寸居中显示 */
	RM_CENTER,
	/** 按原比例铺满窗口，超出部分裁掉 */
	RM_FILL_CENTER_CROP
}
