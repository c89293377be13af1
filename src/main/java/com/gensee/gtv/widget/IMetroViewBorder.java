package com.gensee.gtv.widget;

import android.view.View;

/**
 * Called by the widget on layout changes, motion, and to determine
 * the borders around a view
 *
 */
public interface IMetroViewBorder {

    public void onAttach(View view,View rootView);
    public void onDetach(View view,View rootView);
    public void onFocusChanged(View view, View newFocus, View rootView);
    public void onLayout(View view, View rootView);
    public void onScrollChanged(View view, View rootView);
    /**
     * isTouch is true when the view tree has entered touch mode and false when it has left it.
     */
    public void onTouchModeChanged(View view, View rootView, boolean isTouch);
}
