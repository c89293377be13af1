package com.gensee.view.beauty;

import com.gensee.view.ILocalVideoView;

/**
 * 支持美颜的本端摄像头预览
 */
public interface IGSLocalVideoView extends ILocalVideoView {

    /**
     * 预览控件类型，在控件创建前设置
     */
    void setGSLocalVideoViewType(IGSLocalVideoViewType type);
}
