/*
 * Callback that AbsGridViewAvatarAdapter calls when an emoji cell is tapped, with the cell's key
 * and drawable.
 */
package com.gensee.adapter;

import android.graphics.drawable.Drawable;

/**
 * 表情面板中选中一个表情
 */
public interface SelectAvatarInterface {
    void selectAvatar(String sAvatar, Drawable drawable);
}
