/*
 * Inflates a subclass's layout into this FrameLayout and hands it to initView during construction;
 * the player module is given later through setModuleHandle.
 */
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.gensee.player.IPlayerModule;

/**
 * 模块控件基类（聊天、问答、投票）：把子类给出的布局加载到自身，再交给子类的initView
 */
public abstract class GsAbsView extends FrameLayout implements View.OnClickListener {

    public GsAbsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // getLayoutId and initView run before any subclass field initializer, so they must not
        // rely on such fields. With attachToRoot true, inflate returns this frame itself.
        View view = LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        initView(view);
    }

    /**
     * 子类的布局id
     */
    protected abstract int getLayoutId();

    protected abstract void initView(View view);

    public abstract void setModuleHandle(IPlayerModule module);
}
