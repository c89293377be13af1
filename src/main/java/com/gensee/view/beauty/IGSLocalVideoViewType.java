/*
 * Lists the preview control types; a texture view is the only one.
 */
package com.gensee.view.beauty;

/**
 * 美颜预览控件类型
 */
public enum IGSLocalVideoViewType {
    TYPE_TEXTUREVIEW
}
